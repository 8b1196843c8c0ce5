// Minimal stand-in for the Aliyun player SDK, only so that issue 7's video screens compile beside issue 6's; issue 7's player stand-in replaces it.
package com.aliyun.player.source;

public class UrlSource {
    private String uri;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
