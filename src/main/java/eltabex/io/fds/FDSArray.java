package eltabex.io.fds;

import java.util.ArrayList;
import java.util.List;

/** Values of one field of an FDS record, in order (index 0 is the FDS index 1). */
public class FDSArray<T>
{
    private final List<T> d_values;

    public FDSArray(List<T> values)
    {
        d_values = new ArrayList<>(values);
    }

    public T get(int ix)
    {
        return ix < d_values.size() ? d_values.get(ix) : null;
    }

    public int getTotalLength()
    {
        return d_values.size();
    }

    public List<T> toList()
    {
        return new ArrayList<>(d_values);
    }

    @Override
    public String toString()
    {
        return d_values.toString();
    }
}
