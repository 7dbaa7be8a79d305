package com.lorremex.dacnet.destination.header;

import com.lorremex.dacnet.instPkg.InstrumentPackage;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The HeaderRecord is used to store contextual information about an
 * individual record or frame data.
 */
public class HeaderRecord implements Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;
	
    private static final String WET_VALUE = "WET";
    private static final String DRY_VALUE = "DRY";

    /**
     * Z writes the numeric zone offset after the seconds, such as "+0000" or "-0400".
     */
    private static final String TIME_STAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * The date only, followed by the zone offset of the package calendar.
     */
    private static final String PKG_DATE_PATTERN = "yyyy-MM-ddZ";

    // Header field identifiers
    public static final String FILE_VERSION_KEY = "FILE-VERSION";
    /**
     * Identifiers are compared with case-sensitive equals, so the exact spelling matters.
     */
    public static final String APP_VERSION_KEY = "APP-VERSION";
    public static final String INSTR_PACKAGE_KEY = "INSTR-PACKAGE";
    public static final String SERIAL_NUMBER_KEY = "SERIAL-NUMBER";
    public static final String RAW_DATA_FILE_NAMES_KEY = "RAW-DATA-FILE-NAMES";
    public static final String OPERATOR_KEY = "OPERATOR";
    public static final String INVESTIGATOR_KEY = "INVESTIGATOR";
    public static final String AFFILIATION_KEY = "AFFILIATION";
    public static final String CONTACT_KEY = "CONTACT";
    public static final String EXPERIMENT_KEY = "EXPERIMENT";
    public static final String CRUISE_ID_KEY = "CRUISE-ID";
    public static final String STATION_ID_KEY = "STATION-ID";
    public static final String CAST_KEY = "CAST";
    public static final String TIME_STAMP_KEY = "TIME-STAMP";
    public static final String REFERENCE_KEY = "REFERENCE";
    public static final String PROFILER_KEY = "PROFILER";
    public static final String REF_ID_KEY = "REF-ID";
    public static final String PRO_ID_KEY = "PRO-ID";
    public static final String CLOUD_PERCENT_KEY = "CLOUD-PERCENT";
    public static final String WAVE_HEIGHT_KEY = "WAVE-HEIGHT";
    public static final String WIND_SPEED_KEY = "WIND-SPEED";
    public static final String PRESS_TARE_KEY = "PRESSURE-TARE";
    public static final String LATITUDE_KEY = "LATITUDE";
    public static final String LONGITUDE_KEY = "LONGITUDE";
    public static final String COMMENT_KEY = "COMMENT";
    
    /**
     * Every header line starts with this tag, followed by the identifier and the value separated
     * by DELIM.
     */
    private static final String HEADER = "SATFHR";
    private static final String DELIM = ",";
    private static final String TERM = "\r\n";
    
    private String identifier;
    private String value;
    
    /**
     * Create a header record with the given field identifier and value.
     * 
     * @param identifier
     * @param value
     */
    public HeaderRecord( String identifier, String value )
    {
        this.identifier = identifier;
        this.value = value;
    }
    
    /**
     * A string identifier to label the header field value.
     * @param identifier the string identifier used to label
     * the header value.
     */
    public void setIdentifier( String identifier )
    {
        this.identifier = identifier;
    }

    /**
     * Get the string identifier used to identify the data record
     * such as "Technician", "CRUISE-ID", "STATION-ID", etc.
     * @return the header field identifier
     */
    public String getIdentifier()
    {
        return identifier;
    }
    
    /**
     * Set the header value.
     * @param value the string representation of the header
     * value.
     */
    public void setValue( String value )
    {
        this.value = value;
    }

    /**
     * Get the string representation of the header value.
     * @return the header value
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Return a copy of the header record.
     * 
     * @return a copy of the header record.
     */
    @Override
    public HeaderRecord clone() throws CloneNotSupportedException
    {
        // super.clone already copies both fields. The copy shares the same String objects, which
        // cannot change.
        HeaderRecord clone = (HeaderRecord) super.clone();
        clone.identifier = identifier;
        clone.value = value;
        return clone;
    }

    /**
     * Evaluate a header record and determine if it is one of defined types
     * used probe file headers.
     * 
     * @param headerRecord
     *            to be evaluated as a defined type
     * @return true if the header record is a defined type
     */
    public static boolean isDefinedHeader( HeaderRecord headerRecord )
    {
        // The identifier must be non-null, because equals is called on it.
        String id = headerRecord.getIdentifier();
        // Version, package, serial number, file names, time stamp and the wet/dry flags are not in
        // this list.
        return ( id.equals( INVESTIGATOR_KEY ) || id.equals( AFFILIATION_KEY ) || id.equals( CONTACT_KEY )
            || id.equals( EXPERIMENT_KEY ) || id.equals( OPERATOR_KEY ) || id.equals( CRUISE_ID_KEY )
            || id.equals( STATION_ID_KEY ) || id.equals( CAST_KEY ) || id.equals( REF_ID_KEY ) || id
            .equals( PRO_ID_KEY ) || id.equals( WIND_SPEED_KEY ) || id.equals( WAVE_HEIGHT_KEY ) || id
            .equals( CLOUD_PERCENT_KEY ) || id.equals( COMMENT_KEY ) || id.equals( LATITUDE_KEY )
            || id.equals( LONGITUDE_KEY ) || id.equals( PRESS_TARE_KEY ) );
    }

    /**
     * Get header with latest version of the rules file used to parse the raw
     * telemetry files.
     * 
     * @param version
     * @return new header with the version number.
     */
    public static HeaderRecord getFileVersionHeader( String version )
    {
        return new HeaderRecord( FILE_VERSION_KEY, version );
    }

    /**
     * Get header with current version number of the software that generated the
     * file.
     * 
     * @param version
     * @return new header with the version number of the application.
     */
    public static HeaderRecord getApplicationVersionHeader( String version )
    {
        return new HeaderRecord( APP_VERSION_KEY, version );
    }

    /**
     * Get header with time stamp value formatted as <Year>-<Month>-<Day>T<Hour>
     * :<Min>:<Sec>-<TimeZone>
     * 
     * @param timeStamp
     * @return new header with a time stamp
     */
    public static HeaderRecord getTimeStampHeader( Date timeStamp )
    {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // uses the JVM default time zone.
        SimpleDateFormat simpleFormat = new SimpleDateFormat( TIME_STAMP_PATTERN );
        return new HeaderRecord( TIME_STAMP_KEY, simpleFormat.format( timeStamp ) );
    }

    /**
     * Get header with investigator's name
     * 
     * @param investigator
     * @return new header with the investigator value
     */
    public static HeaderRecord getInvestigatorHeader( String investigator )
    {
        return new HeaderRecord( INVESTIGATOR_KEY, investigator );
    }

    /**
     * Get header with investigator's affiliation
     * 
     * @param affiliation
     * @return new header with the investigator affiliation value
     */
    public static HeaderRecord getAffiliationHeader( String affiliation )
    {
        return new HeaderRecord( AFFILIATION_KEY, affiliation );
    }

    /**
     * Get header with investigator's contact name
     * 
     * @param contact
     * @return new header with the investigator's contact value
     */
    public static HeaderRecord getContactHeader( String contact )
    {
        return new HeaderRecord( CONTACT_KEY, contact );
    }

    /**
     * Get header with the experiment name
     * 
     * @param experiment
     * @return new header with the name of a defined experiment
     */
    public static HeaderRecord getExperimentHeader( String experiment )
    {
        return new HeaderRecord( EXPERIMENT_KEY, experiment );
    }

    /**
     * Get the header with operator's name as defined in the header
     * 
     * @param operator
     * @return the operator name header record
     */
    public static HeaderRecord getOperatorHeader( String operator )
    {
        return new HeaderRecord( OPERATOR_KEY, operator );
    }

    /**
     * Get header with Cruise ID.
     * 
     * @param identifier
     * @return new header with the cruise ID of a defined experiment
     */
    public static HeaderRecord getCruiseIdHeader( String identifier )
    {
        return new HeaderRecord( CRUISE_ID_KEY, identifier );
    }

    /**
     * Get header with Station ID
     * 
     * @param identifier
     * @return a header with the ID name of the station a the event location
     */
    public static HeaderRecord getStationIdHeader( String identifier )
    {
        return new HeaderRecord( STATION_ID_KEY, identifier );
    }

    /**
     * Get header with the Cast name
     * 
     * @param cast
     * @return new header with name of cast
     */
    public static HeaderRecord getCastHeader( String cast )
    {
        return new HeaderRecord( CAST_KEY, cast );
    }

    /**
     * Get header for instrument package definition.
     * 
     * @param instrPkg
     *            is the instrument package object constructed from the XML
     * @param xmlPkgFile
     *            is the file name of the instrument package XML
     * @param pkgIdentity
     *            is an index ID that can be used to associate instrument
     *            packages at a single location
     * @return new header record with a formatted value for the instrument
     *         package definition
     */
    public static HeaderRecord getInstrumentPackageHeader( InstrumentPackage instrPkg, File xmlPkgFile,
        int pkgIdentity )
    {
        SimpleDateFormat simpleFormat = new SimpleDateFormat( PKG_DATE_PATTERN );
        GregorianCalendar packageDate = instrPkg.getPackageDate();
        // Formatting in the calendar's own zone makes the printed day match the package calendar.
        simpleFormat.setTimeZone( packageDate.getTimeZone() );

        // File Name | ID | Version | Date | Package identity
        String value = xmlPkgFile.getName() + "|" + instrPkg.getIdentifier() + "|" + instrPkg.getVersion() + "|"
            + simpleFormat.format( packageDate.getTime() ) + "|" + pkgIdentity;

        // File "a.xml", ID "P1", version "2" and pkgIdentity 3 give "a.xml|P1|2|<date>|3". No part
        // is escaped, so a '|' inside one shifts the later fields.
        return new HeaderRecord( INSTR_PACKAGE_KEY, value );
    }

    /**
     * Get header with the instrument's serial number
     * 
     * @param serialNum
     * @return new header with the instrument's serial number
     */
    public HeaderRecord getSerialNumberHeader( String serialNum )
    {
        // Unlike the other factories this is an instance method, and it does not read the record
        // it is called on.
        return new HeaderRecord( SERIAL_NUMBER_KEY, serialNum );
    }

    /**
     * Get the identification string of reference instruments
     * 
     * @param identifier
     * @return new header with identify of reference instruments using during a
     *         cast
     */
    public static HeaderRecord getReferenceIdHeader( String identifier )
    {
        return new HeaderRecord( REF_ID_KEY, identifier );
    }

    /**
     * Get the identification string of a profiler
     * 
     * @param identifier
     * @return new header with a profiler IDs
     */
    public static HeaderRecord getProfilerIdHeader( String identifier )
    {
        return new HeaderRecord( PRO_ID_KEY, identifier );
    }

    /**
     * Get header with value indicating if the profiler is above or below the
     * water surface. This method is useful when the profile is used for cal/val
     * activities, but has no value for typical science cruise.
     * 
     * @param isImmersed
     * @return new header with the flag indicating if the profiler is dry or wet
     */
    public static HeaderRecord getProfilerHeader( boolean isImmersed )
    {
        // true gives "WET", and false gives "DRY".
        if ( isImmersed )
        {
            return new HeaderRecord( PROFILER_KEY, WET_VALUE );
        }
        else
        {
            return new HeaderRecord( PROFILER_KEY, DRY_VALUE );
        }
    }

    /**
     * Get header with value indicating if the reference instrument was above or
     * below the water surface. This method is useful when the reference
     * instruments are used for cal/val activities, but has no value for typical
     * science cruises.
     * 
     * @param isImmersed
     * @return a flag indicating if the reference instrument was submerged
     */
    public static HeaderRecord getReferenceHeader( boolean isImmersed )
    {
        if ( isImmersed )
        {
            return new HeaderRecord( REFERENCE_KEY, WET_VALUE );
        }
        else
        {
            return new HeaderRecord( REFERENCE_KEY, DRY_VALUE );
        }
    }

    /**
     * Get header with latitude position in decimal degrees
     * 
     * @param degrees
     *            is the latitude position
     * @return the latitude header record
     */
    public static HeaderRecord getLatitudeHeader( double degrees )
    {
        // Double.toString uses E notation outside 1e-3 to 1e7; for example, 0.0005 gives "5.0E-4".
        return new HeaderRecord( LATITUDE_KEY, Double.toString( degrees ) );
    }

    /**
     * Get header with latitude global position.
     * 
     * @param degrees
     * @param hemisphere
     *            is either 'N' or 'S' for north or south respectively
     * @return the latitude header record with hemisphere specifier
     */
    public static HeaderRecord getLatitudeHeader( double degrees, char hemisphere )
    {
        // 44.5 and 'N' give "44.5 N". The sign of degrees is kept, so a negative value is written
        // with its minus sign as well as the hemisphere.
        return new HeaderRecord( LATITUDE_KEY, degrees + " " + hemisphere );
    }

    /**
     * Get header with longitude position in decimal degrees
     * 
     * @param degrees
     *            is the longitude position
     * @return the longitude header record
     */
    public static HeaderRecord getLongitudeHeader( double degrees )
    {
        return new HeaderRecord( LONGITUDE_KEY, Double.toString( degrees ) );
    }

    /**
     * Get header with longitude global position.
     * 
     * @param degrees
     * @param hemisphere
     *            is either 'E' or 'W' for east or west respectively
     * @return the longitude header record with hemisphere specifier
     */
    public static HeaderRecord getLongitudeHeader( double degrees, char hemisphere )
    {
        return new HeaderRecord( LONGITUDE_KEY, degrees + " " + hemisphere );
    }

    /**
     * Get header with cloud cover percentage in relation to sky as a percentage
     * between 0.0 through 100.0
     * 
     * @param percent
     *            sky cover between 0.0 through 100.0
     * @return the cloud percent header record
     */
    public static HeaderRecord getCloudPercentHeader( double percent )
    {
        // There is no range check, so any double, NaN included, is written as given.
        return new HeaderRecord( CLOUD_PERCENT_KEY, Double.toString( percent ) );
    }

    /**
     * Get header with estimate of wave height in meters
     * 
     * @param height
     *            in meters of the wave height
     * 
     * @return the wave height in meters header record
     */
    public static HeaderRecord getWaveHeightHeader( double height )
    {
        return new HeaderRecord( WAVE_HEIGHT_KEY, Double.toString( height ) );
    }

    /**
     * Get header with estimated wind speed in meters per second
     * 
     * @param speed
     *            is the wind speed in meters per second
     * @return the wind speed in meters per second header record
     */
    public static HeaderRecord getWindSpeedHeader( double speed )
    {
        return new HeaderRecord( WIND_SPEED_KEY, Double.toString( speed ) );
    }

    /**
     * Get header with text comment.
     * 
     * @param comment
     * @return a text comment header record
     */
    public static HeaderRecord getCommentHeader( String comment )
    {
        return new HeaderRecord( COMMENT_KEY, comment );
    }

    /**
     * Get header with list of Raw data files.
     * 
     * @param fileNameList
     * @return a list of raw data header record
     */
    public static HeaderRecord getRawDataFileNamesHeader( String fileNameList )
    {
        return new HeaderRecord( RAW_DATA_FILE_NAMES_KEY, fileNameList );
    }

    /**
     * Return a formatted text string with header fields and values. Ending in a
     * CR/LF termination.
     * 
     * @return the header record as a comma delimited string.
     */
    public String getHeaderText()
    {
        StringBuilder hdrText = new StringBuilder();
        hdrText.append( HEADER ).append( DELIM );
        hdrText.append( identifier ).append( DELIM );
        // Identifier "CAST" with value "12" gives "SATFHR,CAST,12\r\n". Values are not escaped,
        // and a null value is written as "null".
        hdrText.append( value ).append( TERM );
        return hdrText.toString();
    }    	
}
