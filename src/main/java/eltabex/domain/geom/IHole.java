package eltabex.domain.geom;

import eltabex.domain.IPyroObject;

import thunderheadeng.geometry.objs.node.IGeomNode;

/** An object cut out of the obstructions it overlaps. */
public interface IHole extends IPyroObject
{
    IGeomNode getGeom();
}
