package com.linecorp.lgcorelite.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A LINE message to users, made from a template: its main text, sub text, alternative text and
 * link parameters.
 */
public class LGSendMessageModel {

	private final List<String> userIds;
	private final String templateId;
	private final Map<String, String> msg;
	private final Map<String, String> subMsg;
	private final Map<String, String> altMsg;
	private final Map<String, String> linkMsg;

	private LGSendMessageModel(List<String> userIds, String templateId, Map<String, String> msg, Map<String, String> subMsg,
			Map<String, String> altMsg, Map<String, String> linkMsg) {
		this.userIds = userIds;
		this.templateId = templateId;
		this.msg = msg;
		this.subMsg = subMsg;
		this.altMsg = altMsg;
		this.linkMsg = linkMsg;
	}

	/** Null without a recipient or a template. */
	public static LGSendMessageModel create(List<String> userIds, String templateId, Map<String, String> msg,
			Map<String, String> subMsg, Map<String, String> altMsg, Map<String, String> linkMsg) {
		// An empty template id is refused like a null one; the message maps may all be null.
		if (userIds == null || userIds.isEmpty() || templateId == null || templateId.length() == 0) {
			return null;
		}
		return new LGSendMessageModel(userIds, templateId, msg, subMsg, altMsg, linkMsg);
	}

	public List<String> userIds() {
		return userIds;
	}

	public String templateId() {
		return templateId;
	}

	/** All the template's parameters in one map. */
	public Map<String, String> params() {
		// A new map on each call, so changes to it don't reach the model.
		Map<String, String> params = new HashMap<String, String>();
		// Later maps win on a shared key: linkMsg over altMsg over subMsg over msg.
		for (Map<String, String> part : new Map[] { msg, subMsg, altMsg, linkMsg }) {
			if (part != null) {
				params.putAll(part);
			}
		}
		return params;
	}
}
