/*
 * Hands out a new UserPropertyBuilder for each edit, bound to the same context, so separate
 * transactions never share pending values.
 */
package app.session3;

import android.content.Context;

import androidx.annotation.NonNull;

import autopilot.SettingsStore;

// 这个类指定了 [用户属性] 设置相关的编辑接口
public final class UserPropertyBuilderFactory implements SettingsStore {

    @NonNull
    private final Context context;

    public UserPropertyBuilderFactory(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public SettingsStore.Transaction edit() {
        return UserPropertyBuilder.create(this.context);
    }
}
