/*
 * Annotated with priority 100. init passes f3.c_2.d with a constructor reference to i4.f_2.b, and
 * a constructor reference to i4.b_2.b. It also gives i4.a_2.b a curried function that builds f_2
 * from a decoratee and creator and returns its b(). Finally it passes class pairs to i4.c_2.d and
 * i4.c_2.c and returns true without calling the base init.
 */
package com.briverex.alliance.module.locallifetime;

import androidx.annotation.Keep;

import com.briverex.alliance.base.i_2;

import y4.b_2;

@Keep
@b_2(
        priorities = 100,
        services = {i_2.class}
)
public final class LocalLifeTimeModule extends i_2 {

    @Override
    public boolean init() {
        i4.f_2.b(
                f3.c_2.d,
                com.briverex.alliance.module.base.service.isolated.topicConfig.topicProcessor.a_2::new
        );
        i4.b_2.b(
                a_2::new
        );
        i4.a_2.b(
                decoratee ->
                        creator ->
                                new f_2(decoratee, creator).b()
        );
        i4.c_2.d(
                com.briverex.alliance.module.locallifetime.service.shared.a_2.class,
                com.briverex.alliance.module.locallifetime.service.shared.b_2.class
        );
        i4.c_2.c(
                x4.a_2.class,
                x4.b_2.class
        );
        return true;
    }
}
