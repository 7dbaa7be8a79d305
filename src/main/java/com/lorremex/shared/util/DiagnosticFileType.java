/*
 * Names the kinds of diagnostic files; toString gives the lowercase folder name the repository
 * uses, so EVENTLOGS maps to "eventlog".
 */
package com.lorremex.shared.util;

public enum DiagnosticFileType {

    REPLAY("replay"), 
    CONSOLE("console"), 
    REPORTS("reports"), 
    ONBOARD("onboard"), 
    EVENTLOGS("eventlog"),
    PROCESSING("processing"),
    TRANSFERRED("transferred");

    private final String diagFileTypeName;
    
    DiagnosticFileType(String diagFileTypeName) {
        this.diagFileTypeName = diagFileTypeName;
    }
    
    @Override
    public String toString() {
        return this.diagFileTypeName;
    }
}
