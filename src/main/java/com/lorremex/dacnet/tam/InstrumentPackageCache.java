/*
 * Holds instrument packages in a HashMap keyed by package identifier and looks them up by package
 * ID or by the ID of an instrument they contain. The map is not synchronized.
 */
package com.lorremex.dacnet.tam;

import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class InstrumentPackageCache
{
    // The assumption is we would only need one package for each instrument package ID
    private final Map<String,InstrumentPackage> instrPackages = new HashMap<>();

    /**
     * Returns null for an identifier that was never added or has been removed.
     */
    protected InstrumentPackage getByPackageID( String pkgIdent )
    {
        return instrPackages.get( pkgIdent );
    }

    public InstrumentPackage removeSciencePackage( String instrPkgID )
    {
        return instrPackages.remove( instrPkgID );
    }

    /**
     * HashMap.values() is a live view, so later adds, removes or clears show through it.
     */
    public Collection<InstrumentPackage> getAllPackages()
    {
        return instrPackages.values();
    }

    public void emptyPkgIDCache()
    {
        instrPackages.clear();
    }

    /**
     * A package whose identifier is already present replaces the earlier entry.
     */
    public void addPackage( InstrumentPackage instrPackage )
    {
        instrPackages.put( instrPackage.getIdentifier(), instrPackage);
    }

    /**
     * Linear scan over every instrument of every package with a case-sensitive match. If two
     * packages hold the same instrument ID, which one is returned depends on HashMap iteration
     * order. Returns null when nothing matches.
     */
    public InstrumentPackage getByInstrID( String instrumentID )
    {
        for( InstrumentPackage pacakge : instrPackages.values() )
        {
            Collection<Instrument> instruments = pacakge.getInstruments();
            for( Instrument instrument : instruments )
            {
                if( instrument.getIdentifier().equals( instrumentID ))
                {
                    return pacakge;
                }
            }
        }
        return null;
    }
}
