package com.mimopay;

import java.util.ArrayList;

/**
 * Stand-in for the Mimopay payment SDK (see Mimopay): the callback of a payment request.
 */
public interface MimopayInterface {

	void onReturn(String info, ArrayList<String> params);
}
