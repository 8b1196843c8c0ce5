package com.veltefen.idocr.device;

public class IdProvider {
    // No id provider is set up in the app; none is provided.
    public static String getProvidedId() {
        return null;
    }
}
