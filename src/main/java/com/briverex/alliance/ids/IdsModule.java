/*
 * Annotated with priority 1000; init passes the a_2 and c_2 classes to i4.c_2.c, then returns the
 * base init's result.
 */
package com.briverex.alliance.ids;

import androidx.annotation.Keep;

import com.briverex.alliance.base.i_2;

import h4.c_2;

import q4.a_2;

import y4.b_2;

@Keep
@b_2(
        priorities = 1000,
        services = {i_2.class}
)
public class IdsModule extends i_2 {
    @Override
    public boolean init() {
        i4.c_2.c(a_2.class, c_2.class);
        return super.init();
    }
}
