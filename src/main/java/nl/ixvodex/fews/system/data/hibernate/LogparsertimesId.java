/*
 * Value key made of a component id string and an integer log type. Equality and hash code both use
 * the two fields, so two keys built from the same pair match in hash-based collections.
 */
package nl.ixvodex.fews.system.data.hibernate;

import java.io.Serializable;

public class LogparsertimesId implements Serializable {

    private String componentid;
    private int logtype;

    public LogparsertimesId() {
    }

	
    public LogparsertimesId(String componentid, int logtype) {
        this.componentid = componentid;
        this.logtype = logtype;
    }
   

    public String getComponentid() {
        return this.componentid;
    }
    
    public void setComponentid(String componentid) {
        this.componentid = componentid;
    }

    public int getLogtype() {
        return this.logtype;
    }
    
    public void setLogtype(int logtype) {
        this.logtype = logtype;
    }


   public boolean equals(Object other) {
         if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof LogparsertimesId) ) return false;
		 LogparsertimesId castOther = (LogparsertimesId) other; 
		 
         // Component ids match when both are null or equal strings, and the int log types must
         // match exactly.
         return ( (this.getComponentid()==castOther.getComponentid()) || ( this.getComponentid()!=null && castOther.getComponentid()!=null && this.getComponentid().equals(castOther.getComponentid()) ) )
 && (this.getLogtype()==castOther.getLogtype());
   }
   
   public int hashCode() {
         int result = 17;
         
         result = 37 * result + ( getComponentid() == null ? 0 : this.getComponentid().hashCode() );
         // Example: a null component id and log type 2 give 37*17 = 629, then 37*629+2 = 23275.
         result = 37 * result + this.getLogtype();
         return result;
   }   


}
