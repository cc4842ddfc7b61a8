package eltabex.domain;

import java.io.Serializable;

import eltabex.PyroMod;

/** A model object: named, enable-able, belonging to a model (its domain) through its parent list. */
public interface IPyroObject extends INamed, Serializable {
    boolean isEnabled();
    /** The model this object belongs to, null while it is in none. */
    PyroMod getDomain();
    /** The list (or model) holding this object. */
    Object getParent();
    void setParent(Object parent);
}
