package eltabex.domain;

import java.io.Serializable;

import thunderheadeng.geometry.objs.BGImageXform;

/** A background image placed in the model (e.g. a floor plan), with the transform from image to model. */
public class ModelImage implements Serializable
{
    static final long serialVersionUID = 1L;

    private final byte[] d_data; //encoded image file
    private final String d_name;
    private BGImageXform d_xform;

    public ModelImage(String name, byte[] data, BGImageXform xform)
    {
        d_name = name;
        d_data = data;
        d_xform = xform;
    }

    public String getName() { return d_name; }

    /** The image-to-model (length units) placement. */
    public BGImageXform getLWTransform() { return d_xform; }
    public void setLWTransform(BGImageXform xform) { d_xform = xform; }
}
