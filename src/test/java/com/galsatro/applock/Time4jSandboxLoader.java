package com.galsatro.applock;

import net.time4j.base.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ServiceLoader;

/**
 * Time4J's resource loader for classes loaded by Robolectric's sandbox. The standard loader finds
 * resources through the code location of a class, which sandbox classes lack (it then fails); this
 * one finds them through the class loader. Name it in the system property
 * ResourceLoader.EXTERNAL_RESOURCE_LOADER before anything shows a subscription period (without
 * calling into this class, which would set up Time4J first).
 */
public final class Time4jSandboxLoader extends ResourceLoader {
    @Override
    public URI locate(String moduleName, Class<?> moduleRef, String path) {
        final URL url = moduleRef.getClassLoader().getResource(path);
        try {
            return url == null ? null : url.toURI();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    @Override
    public InputStream load(URI uri, boolean noCache) {
        try {
            return uri == null ? null : uri.toURL().openStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public <S> Iterable<S> services(Class<S> serviceInterface) {
        return ServiceLoader.load(serviceInterface, serviceInterface.getClassLoader());
    }
}
