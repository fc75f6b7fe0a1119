// Stand-in for xUtils 2 in this project (no registry serves xUtils): only what the app calls.
package com.lidroid.xutils.http;

/** Handle returned by HttpUtils.send/download; the app only keeps it, so it has no members. */
public class HttpHandler<T> {
}
