package eltabex.io.fds;

import java.util.function.Predicate;

import eltabex.domain.IPyroObject;

/** Accepts objects that are enabled (objects that cannot be disabled always pass). */
public class EnabledFilter implements Predicate<Object>
{
    @Override
    public boolean test(Object o)
    {
        return !(o instanceof IPyroObject) || ((IPyroObject)o).isEnabled();
    }
}
