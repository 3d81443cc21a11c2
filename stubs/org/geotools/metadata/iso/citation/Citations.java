// Stand-in for org.geotools.metadata.iso.citation.Citations (GeoTools, not served by Maven Central):
// the EPSG authority as a citation whose title is "EPSG"; its other properties are empty.
package org.geotools.metadata.iso.citation;

import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;

import org.opengis.metadata.citation.Citation;

public final class Citations {

    public static final Citation EPSG = create("EPSG");

    private Citations() {
    }

    private static Citation create(String title) {
        return (Citation) Proxy.newProxyInstance(Citations.class.getClassLoader(), new Class<?>[]{Citation.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "toString":
                    return title;
                case "hashCode":
                    return title.hashCode();
                case "equals":
                    return proxy == args[0];
                default:
                    return Collection.class.isAssignableFrom(method.getReturnType()) ? Collections.emptyList() : null;
            }
        });
    }
}
