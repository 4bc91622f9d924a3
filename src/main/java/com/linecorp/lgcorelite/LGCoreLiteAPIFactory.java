/*
 * Static wrappers that return LGCoreLite instances typed as the LGCoreLiteAPI interface, passing
 * createInstance's arguments through unchanged.
 */
package com.linecorp.lgcorelite;

import android.content.Context;

import com.linecorp.lgcorelite.listener.LGCoreLiteListener;

public class LGCoreLiteAPIFactory {

	public static LGCoreLiteAPI getInstance() {
		return LGCoreLite.getInstance();
	}

	public static LGCoreLiteAPI createInstance(Context context, String appId,
			String sccLoglevel, LGCoreLiteListener lgCoreLiteListener) {
		return LGCoreLite.createInstance(context, appId, sccLoglevel,
				lgCoreLiteListener);
	}

}
