/*
 * Callback receiving a Litmus command type together with the resulting LGLitmusState.
 */
package com.linecorp.lgcorelite.listener;

import com.linecorp.lgcorelite.enums.LGLitmusCmdType;
import com.linecorp.lgcorelite.state.LGLitmusState;

public interface LGLitmusListener {
    public void onResultFromLitmus(LGLitmusCmdType cmdType, LGLitmusState litmusState);
}
