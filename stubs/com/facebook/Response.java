// Stand-in for the Facebook Android SDK 3.x Response (not served here): a completed request with no error.
package com.facebook;

public class Response {
}
