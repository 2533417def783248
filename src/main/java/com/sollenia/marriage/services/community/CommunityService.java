/*
 * Service contract that adds no methods to the base service.
 */
package com.sollenia.marriage.services.community;

import com.solsabex.framework.service.BaseService;

public interface CommunityService extends BaseService
{
}
