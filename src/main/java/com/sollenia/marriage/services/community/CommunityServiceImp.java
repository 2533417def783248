/*
 * Empty implementation of the community service, with no state or behaviour.
 */
package com.sollenia.marriage.services.community;

public class CommunityServiceImp implements CommunityService
{
}
