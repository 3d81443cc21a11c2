/*
 * Pairs a required non-null object with a name, storing an empty string when no name is given so
 * that getObjectName never returns null.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.utils;

public class CastorObject {
    private final Object object;
    private final String objectName;

    public CastorObject( Object object, String objectName){

        if(object == null){
            throw new IllegalArgumentException("object == null");
        }

        this.object = object;
        if(objectName != null){
            this.objectName = objectName;
        }
        else{
            this.objectName = "";
        }
    }

    public Object getObject(){
        return object;
    }

    public String getObjectName(){
        return objectName;
    }

}
