/*
 * Gives an object's name, which PyroMod.getNames collects.
 */
package eltabex.domain;

public interface INamed {
    String getName();
}
