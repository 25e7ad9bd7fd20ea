/*
 * Holds fixed integer arrays, one per named style group, filled once by the static initializer;
 * the class is never instantiated. Each array is a positional list, so code reading it picks an
 * entry by index. The same value can sit at different indices in different arrays, so an index
 * from one array never carries over to another.
 */
package com.pelvinia;

public final class R$styleable {
    public static final int[] ActionBar;
    public static final int[] ActionBarLayout;
    public static final int[] ActionMenuItemView;
    public static final int[] ActionMenuView;
    public static final int[] ActionMode;
    public static final int[] ActivityChooserView;
    public static final int[] AlertDialog;
    public static final int[] AnimatedStateListDrawableCompat;
    public static final int[] AnimatedStateListDrawableItem;
    public static final int[] AnimatedStateListDrawableTransition;
    public static final int[] AppCompatImageView;
    public static final int[] AppCompatSeekBar;
    public static final int[] AppCompatTextHelper;
    public static final int[] AppCompatTextView;
    public static final int[] AppCompatTheme;
    public static final int[] ButtonBarLayout;
    public static final int[] ColorStateListItem;
    public static final int[] CompoundButton;
    public static final int[] DrawerArrowToggle;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] GradientColor;
    public static final int[] GradientColorItem;
    public static final int[] LinearLayoutCompat;
    public static final int[] LinearLayoutCompat_Layout;
    public static final int[] ListPopupWindow;
    public static final int[] MenuGroup;
    public static final int[] MenuItem;
    public static final int[] MenuView;
    public static final int[] PopupWindow;
    public static final int[] PopupWindowBackgroundState;
    public static final int[] RecycleListView;
    public static final int[] SearchView;
    public static final int[] Spinner;
    public static final int[] StateListDrawable;
    public static final int[] StateListDrawableItem;
    public static final int[] SwitchCompat;
    public static final int[] TextAppearance;
    public static final int[] Toolbar;
    public static final int[] View;
    public static final int[] ViewBackgroundHelper;
    public static final int[] ViewStubCompat;

    static {
        // ActionBar holds 29 values in ascending order, so valid indices run from 0 to 28; for
        // example, index 13 holds 2130968894.
        ActionBar = new int[]{2130968683, 2130968684, 2130968685, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968811, 2130968825, 2130968826, 2130968850, 2130968894, 2130968895, 2130968898, 2130968899, 2130968900, 2130968913, 2130968916, 2130969007, 2130969051, 2130969085, 2130969088, 2130969089, 2130969183, 2130969186, 2130969234, 2130969243};
        // ActionBarLayout's only value, 16842931, is also index 0 of LinearLayoutCompat_Layout.
        ActionBarLayout = new int[]{16842931};
        ActionMenuItemView = new int[]{16843071};
        // ActionMenuView is a zero-length array, not null: its length reads as 0, and any index
        // into it throws ArrayIndexOutOfBoundsException.
        ActionMenuView = new int[0];
        // ActionMode reuses five of ActionBar's values at other positions. For example, 2130968894
        // is index 13 in ActionBar but index 3 here.
        ActionMode = new int[]{2130968683, 2130968684, 2130968747, 2130968894, 2130969186, 2130969243};
        ActivityChooserView = new int[]{2130968852, 2130968914};
        AlertDialog = new int[]{16842994, 2130968707, 2130968708, 2130968996, 2130968997, 2130969048, 2130969135, 2130969159};
        // These six values appear again, in the same order, in StateListDrawable, so an index
        // picks the same value in either array even though they are separate objects.
        AnimatedStateListDrawableCompat = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        AnimatedStateListDrawableItem = new int[]{16842960, 16843161};
        // The first value here, 16843161, is the only entry of StateListDrawableItem and the
        // second entry of AnimatedStateListDrawableItem.
        AnimatedStateListDrawableTransition = new int[]{16843161, 16843849, 16843850, 16843851};
        AppCompatImageView = new int[]{16843033, 2130969176, 2130969232, 2130969233};
        AppCompatSeekBar = new int[]{16843074, 2130969228, 2130969229, 2130969230};
        // The first value, 16842804, is also index 0 of AppCompatTextView.
        AppCompatTextHelper = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        AppCompatTextView = new int[]{16842804, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968834, 2130968835, 2130968836, 2130968837, 2130968839, 2130968840, 2130968841, 2130968842, 2130968851, 2130968858, 2130968879, 2130968888, 2130968921, 2130968991, 2130969197, 2130969214};
        // AppCompatTheme is far longer than any other array here. Its first two values are smaller
        // than the rest, so the long run starting at 2130968578 begins at index 2.
        AppCompatTheme = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968613, 2130968658, 2130968659, 2130968660, 2130968661, 2130968675, 2130968697, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968710, 2130968711, 2130968735, 2130968736, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968761, 2130968798, 2130968822, 2130968823, 2130968824, 2130968827, 2130968829, 2130968844, 2130968845, 2130968847, 2130968848, 2130968849, 2130968898, 2130968908, 2130968992, 2130968993, 2130968994, 2130968995, 2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005, 2130969006, 2130969068, 2130969069, 2130969070, 2130969084, 2130969086, 2130969096, 2130969097, 2130969098, 2130969099, 2130969125, 2130969126, 2130969127, 2130969128, 2130969168, 2130969169, 2130969191, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969211, 2130969212, 2130969244, 2130969245, 2130969246, 2130969247, 2130969273, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296};
        ButtonBarLayout = new int[]{2130968662};
        ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968663, 2130968920};
        CompoundButton = new int[]{16843015, 2130968705, 2130968712, 2130968713};
        DrawerArrowToggle = new int[]{2130968671, 2130968672, 2130968688, 2130968750, 2130968838, 2130968891, 2130969167, 2130969224};
        FontFamily = new int[]{2130968880, 2130968881, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886};
        FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968878, 2130968887, 2130968888, 2130968889, 2130969264};
        GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        GradientColorItem = new int[]{16843173, 16844052};
        LinearLayoutCompat = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968826, 2130968828, 2130969020, 2130969132};
        LinearLayoutCompat_Layout = new int[]{16842931, 16842996, 16842997, 16843137};
        ListPopupWindow = new int[]{16843436, 16843437};
        MenuGroup = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        // MenuItem has 23 entries and shares five values with MenuGroup at shifted positions:
        // 16842960 is index 1 in MenuGroup but index 2 here.
        MenuItem = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968612, 2130968664, 2130968785, 2130968901, 2130968902, 2130969054, 2130969131, 2130969248};
        MenuView = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969087, 2130969181};
        // 16843126 is index 0 here but index 1 in Spinner.
        PopupWindow = new int[]{16843126, 16843465, 2130969062};
        PopupWindowBackgroundState = new int[]{2130969179};
        RecycleListView = new int[]{2130969064, 2130969067};
        SearchView = new int[]{16842970, 16843039, 16843296, 16843364, 2130968746, 2130968776, 2130968816, 2130968892, 2130968903, 2130968922, 2130969093, 2130969094, 2130969123, 2130969124, 2130969182, 2130969187, 2130969279};
        Spinner = new int[]{16842930, 16843126, 16843131, 16843362, 2130969085};
        StateListDrawable = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        StateListDrawableItem = new int[]{16843161};
        SwitchCompat = new int[]{16843044, 16843045, 16843074, 2130969134, 2130969170, 2130969189, 2130969190, 2130969192, 2130969225, 2130969226, 2130969227, 2130969253, 2130969254, 2130969255};
        // TextAppearance has 16 entries and ends with four values also found in AppCompatTextView.
        // 2130968879 is index 12 here but 16 there, and 2130969214 is index 15 here but 21, the
        // last, there.
        TextAppearance = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968879, 2130968888, 2130969197, 2130969214};
        // Toolbar holds the run 2130968786 to 2130968791 at indices 5 to 10, where ActionBar holds
        // it at 3 to 8. 2130969085 is index 17 here, 22 in ActionBar and 4 in Spinner.
        Toolbar = new int[]{16842927, 16843072, 2130968706, 2130968748, 2130968749, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130969007, 2130969008, 2130969010, 2130969021, 2130969049, 2130969050, 2130969085, 2130969183, 2130969184, 2130969185, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242};
        View = new int[]{16842752, 16842970, 2130969065, 2130969066, 2130969223};
        ViewBackgroundHelper = new int[]{16842964, 2130968686, 2130968687};
        // The second value here, 16842994, is the first value of AlertDialog.
        ViewStubCompat = new int[]{16842960, 16842994, 16842995};
    }

    /**
     * The private constructor leaves only static access to the arrays.
     */
    private R$styleable() {
    }
}
