package com.evlanix.net;

/**
 * Registered as the resource "com.evlanix.net.HttpClientUrlCreator" to replace the default way
 * HttpClient.createUrl makes a full url of a path.
 */
public interface HttpClientUrlCreator {
	String createUrl(String suburl);
}
