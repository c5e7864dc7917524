/*
 * Turns an HTTP status code into a short English phrase through a switch over selected 2xx, 3xx,
 * 4xx and 5xx codes.
 */
package com.oblerel.volley.utils;

/**
 * Maps HTTP status codes to short descriptions.
 */
public class HttpStatusTable {
	/**
	 * The buffer only ever receives one phrase, so the result is exactly the text of the matched
	 * case.
	 */
	public static final String getStatusDescription(int statusCode){
		StringBuffer s = new StringBuffer();
		
		switch(statusCode) {
		case 203:
			s.append("Not authoritative");
			break;
		case 300:
			s.append("Multiple choices");
			break;
		case 301:
			s.append("Moved permanently");
			break;
		case 302:
			s.append("Moved temporarily");
			break;
		case 304:
			s.append("Not modified");
			break;
		case 400:
			s.append("Bad Request");
			break;
		case 401: 
			s.append(" Unauthorized");
			break;
		case 403:
			s.append("Forbidden");
			break;
		case 404:
			s.append("Not found");
			break;
		case 405:
			s.append("Bad Method");
			break;
		case 406:
			s.append("Not acceptable");
			break;
		case 408:
			s.append("Client Timeout");
			break;
		case 409:
			s.append("Conflict");
			break;
		case 410:
			s.append("Gone");
			break;
		case 411:
			s.append("Length required");
			break;
		case 413:
			s.append("Entity too large");
			break;
		case 500:
			s.append("Internal error");
			break;
		case 501:
			s.append("Not implemented");
			break;
		case 502:
			s.append("Bad Gateway");
			break;
		case 503:
			s.append("Unavailable");
			break;
		case 504:
			s.append("Gateway timeout");
			break;
		// Any code not listed, including success codes such as 200 and also 402 or 412, falls here
		// and gets the generic unavailable text.
		default:
			s.append("\tserver temporarily unavailable");
			break;
		}
		
		return s.toString();
	}
}
