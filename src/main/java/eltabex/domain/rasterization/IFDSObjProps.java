package eltabex.domain.rasterization;

/** What the rasterization needs of an FDS object. */
public interface IFDSObjProps
{
    IFragGenerator getFragGenerator(RasterizationOptions rastOptions);

    FaceProps getFace(int ix);

    boolean thickenEnabled();
}
