// Stand-in for thunderheadeng.scene3d.geom.IPrimProps (the maker's library): called members only.
package thunderheadeng.scene3d.geom;

import java.awt.Color;
import java.io.Serializable;
import java.util.Objects;

/** Display properties of one primitive: colour, material, option bits (2: cull back faces). */
public interface IPrimProps extends Serializable
{
    Color getColor();

    int getOptions();

    /** A copy with the option bits {@code options}. */
    IPrimProps setOptions(int options);

    default boolean testOptions(int options)
    {
        return (getOptions() & options) != 0;
    }

    /** Face properties; {@code material} is the appearance source (a surface or material), may be null. */
    final class Face implements IPrimProps
    {
        static final long serialVersionUID = 1L;
        private final Color d_color;
        private final Object d_material;
        private final int d_options;

        public Face(Color color, Object material, int options)
        {
            d_color = color;
            d_material = material;
            d_options = options;
        }

        public Color getColor() { return d_color; }

        public Object getMaterial() { return d_material; }

        public int getOptions() { return d_options; }

        public IPrimProps setOptions(int options)
        {
            return new Face(d_color, d_material, options);
        }

        @Override
        public boolean equals(Object o)
        {
            return o instanceof Face f && Objects.equals(f.d_color, d_color) && f.d_material == d_material
                && f.d_options == d_options;
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(d_color, System.identityHashCode(d_material), d_options);
        }
    }

    /** Point properties: colour and size in pixels; no options. */
    final class Vertex implements IPrimProps
    {
        static final long serialVersionUID = 1L;
        private final Color d_color;
        private final double d_size;

        public Vertex(Color color, double size)
        {
            d_color = color;
            d_size = size;
        }

        public Color getColor() { return d_color; }

        public double getSize() { return d_size; }

        public int getOptions() { return 0; }

        public IPrimProps setOptions(int options)
        {
            return this; // points take no options
        }
    }
}
