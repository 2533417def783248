/*
 * Response type with no fields or parsing beyond what BaseObject provides.
 */
package com.sollenia.marriage.bean;

import com.solsabex.framework.datacache.BaseObject;

public class OnlineCommunityListInfo extends BaseObject {
}
