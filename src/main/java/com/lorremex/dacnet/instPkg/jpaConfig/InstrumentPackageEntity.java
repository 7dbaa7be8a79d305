/*
 * Persistent wrapper that keeps an instrument package together with the path and the text of the
 * XML file it was read from. The package is created empty with the entity and has only a getter,
 * so callers fill it in place rather than replace it.
 */
package com.lorremex.dacnet.instPkg.jpaConfig;

import com.lorremex.dacnet.instPkg.InstrumentPackage;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;

/**
 * A stored instrument package: the package model, the path of the XML file it came from and that
 * file's text. Persisting the entity persists its package.
 */
@Entity
public class InstrumentPackageEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Drawn from instrument_package_entity_id_seq on the first persist, so getId returns null
     * before that.
     */
    @Id
    @SequenceGenerator(name="instrumentPackageEntityId", sequenceName="instrument_package_entity_id_seq")
    @GeneratedValue(generator="instrumentPackageEntityId", strategy=GenerationType.SEQUENCE)
    private Long id;

    /**
     * Cascading all operations means that persisting, merging or removing the entity does the same
     * to its package, and no package has to be saved on its own first.
     */
    @OneToOne(cascade={CascadeType.ALL})
    private InstrumentPackage instrumentPackage = new InstrumentPackage();

    /**
     * The path of the package XML file.
     */
    private String source;

    /**
     * The text of the package XML file.
     */
    @Lob
    private String xmlPackageFile;

    public Long getId()
    {
        return id;
    }

    public InstrumentPackage getInstrumentPackage()
    {
        return instrumentPackage;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public String getXmlPackageFile()
    {
        return xmlPackageFile;
    }

    public void setXmlPackageFile(String xmlPackageFile)
    {
        this.xmlPackageFile = xmlPackageFile;
    }
}
