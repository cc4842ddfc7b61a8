/*
 * Holds the model's grids under the "Meshes" name; flatten(filter) returns only the grids the
 * predicate accepts.
 */
package eltabex.domain;

import java.util.List;
import java.util.function.Predicate;

import eltabex.Intl;

/** The model's grids (FDS meshes). */
public class GridList extends Composite<Grid>
{
    static final long serialVersionUID = 1L;

    public GridList()
    {
        super(Intl.intl("Meshes"), Grid.class);
    }

    public List<Grid> flatten(Predicate<? super Grid> filter)
    {
        return flatten(Grid.class, filter);
    }
}
