package com.linecorp.lgcorelite.model;

import java.util.List;

/**
 * The LINE users whose profiles are asked for, by mid.
 */
public class LGGetProfilesRequestModel {

	private final List<String> mids;

	private LGGetProfilesRequestModel(List<String> mids) {
		// The list is kept, not copied, so later changes by the caller show here.
		this.mids = mids;
	}

	/** Null without any mid. */
	public static LGGetProfilesRequestModel create(List<String> mids) {
		if (mids == null || mids.isEmpty()) {
			return null;
		}
		return new LGGetProfilesRequestModel(mids);
	}

	public List<String> mids() {
		return mids;
	}
}
