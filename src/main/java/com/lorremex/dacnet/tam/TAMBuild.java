package com.lorremex.dacnet.tam;

import com.lorremex.dacnet.util.ServicesBuild;

/**
 * Build information of the telemetry acquisition manager. It has no version bundle of its own, so
 * every field keeps ServicesBuild's UNKNOWN.
 */
public class TAMBuild extends ServicesBuild {
}
