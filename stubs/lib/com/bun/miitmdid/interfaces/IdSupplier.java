/*
 * Plain stand-in for the OAID (MSA) service's id holder.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
