/*
 * Declares a serializable type with no fields or methods of its own beyond its serialVersionUID.
 */
package com.lorremex.dacnet.instPkg;

import java.io.Serializable;

/**
 * The vertical offset of an instrument of a package, the model side of the package's
 * VerticalOffset element. Nothing reads one yet; InstrumentPackage only keeps a list of them.
 */
public class InstVerticalOffset implements Serializable {

    private static final long serialVersionUID = 5319650297424837735L;
}
