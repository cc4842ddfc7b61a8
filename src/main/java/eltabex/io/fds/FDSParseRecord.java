package eltabex.io.fds;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.geom.Geometry;

import thunderheadeng.units.UnitDouble;

/** One FDS namelist group (`&TYPE key=value, ... /`) as read from an input file. */
public class FDSParseRecord
{
    //fields whose numbers are read as integers, and length lists read as UnitDouble
    private static final Set<String> s_intFields = Set.of("IJK", "FACES", "POLY", "N_LAT", "N_LONG", "N_LEVELS",
        "CYLINDER_NSEG_THETA", "CYLINDER_NSEG_AXIS", "MPI_PROCESS", "IOR");
    private static final Set<String> s_lengthLists = Set.of("XB", "ZVALS");
    //FDS defaults of the fields whose callers ask for them
    private static final Map<String, List<Object>> s_defaults = new HashMap<>();
    static
    {
        s_defaults.put("IJK", Arrays.asList(10, 10, 10));
        s_defaults.put("CYLINDER_AXIS", Arrays.asList(0.0, 0.0, 1.0));
        s_defaults.put("EXTEND_TERRAIN", Arrays.asList(Boolean.FALSE));
        s_defaults.put("ZMIN", Arrays.asList(1.0e6));
        s_defaults.put("SURF_ID", Arrays.asList("INERT"));
        s_defaults.put("SURF_IDS", Arrays.asList("INERT", "INERT", "INERT"));
    }

    private final String d_type;
    private final int d_line;
    private final Map<String, List<Object>> d_fields = new LinkedHashMap<>();

    public FDSParseRecord(String type, int line)
    {
        d_type = type.toUpperCase();
        d_line = line;
    }

    public String getType() { return d_type; }
    public int getLine() { return d_line; }
    public Set<String> getFieldNames() { return Collections.unmodifiableSet(d_fields.keySet()); }

    public boolean contains(String name)
    {
        return d_fields.containsKey(name.toUpperCase());
    }

    /** Set values of a field from the given 1-based index on (growing the field as needed). */
    public void put(String name, int firstIx, List<Object> values)
    {
        List<Object> vals = d_fields.computeIfAbsent(name.toUpperCase(), k -> new ArrayList<>());
        for (int m = 0; m < values.size(); m++)
        {
            int ix = firstIx - 1 + m;
            while (vals.size() <= ix)
                vals.add(null);
            vals.set(ix, values.get(m));
        }
    }

    /** The values of a field as read, or null. */
    public List<Object> getValues(String name)
    {
        return d_fields.get(name.toUpperCase());
    }

    /** A field's values written back as FDS text, e.g. 'A','B' or 1.5,.TRUE. */
    public String getText(String name)
    {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (Object v : getValues(name))
        {
            if (n++ > 0)
                sb.append(',');
            if (v == null)
                continue;
            if (v instanceof String)
                sb.append('\'').append(v).append('\'');
            else if (v instanceof Boolean)
                sb.append((Boolean)v ? ".TRUE." : ".FALSE.");
            else if (v instanceof Double && (Double)v == Math.rint((Double)v) && Math.abs((Double)v) < 1e15)
                sb.append(((Double)v).longValue());
            else
                sb.append(v);
        }
        return sb.toString();
    }

    private List<Object> values(String name, boolean useDefault)
    {
        List<Object> vals = getValues(name);
        if (vals == null && useDefault)
            vals = s_defaults.get(name.toUpperCase());
        return vals;
    }

    private Object first(String name, boolean useDefault)
    {
        List<Object> vals = values(name, useDefault);
        return vals == null || vals.isEmpty() ? null : vals.get(0);
    }

    public String getString(String name)
    {
        Object v = first(name, false);
        return v == null ? null : v.toString();
    }

    public Integer getInteger(String name)
    {
        Object v = first(name, false);
        return v instanceof Number ? Integer.valueOf(((Number)v).intValue()) : null;
    }

    public Double getDouble(String name, boolean useDefault)
    {
        Object v = first(name, useDefault);
        return v instanceof Number ? Double.valueOf(((Number)v).doubleValue()) : null;
    }

    public Boolean getBoolean(String name, boolean useDefault)
    {
        Object v = first(name, useDefault);
        return v instanceof Boolean ? (Boolean)v : null;
    }

    /** A length field, in metres. */
    public UnitDouble getUnitDouble(String name)
    {
        Double v = getDouble(name, false);
        return v == null ? null : new UnitDouble(v, Geometry.LU);
    }

    /** The values of a field, typed as read (String, Boolean, Double; Integer and UnitDouble for some fields). */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String name, boolean useDefault)
    {
        List<Object> vals = values(name, useDefault);
        if (vals == null)
            return useDefault ? new ArrayList<>() : null;
        String key = name.toUpperCase();
        List<Object> result = new ArrayList<>(vals.size());
        for (Object v : vals)
        {
            if (v instanceof Number && s_intFields.contains(key))
                v = ((Number)v).intValue();
            else if (v instanceof Number && s_lengthLists.contains(key))
                v = new UnitDouble(((Number)v).doubleValue(), Geometry.LU);
            result.add(v);
        }
        return (List<T>)result;
    }

    public <T> FDSArray<T> getArray(String name, boolean useDefault)
    {
        List<T> vals = getList(name, useDefault);
        return vals == null || (vals.isEmpty() && !contains(name)) ? null : new FDSArray<>(vals);
    }

    @Override
    public String toString()
    {
        return "&" + d_type + " " + d_fields + " /";
    }

    /** Read every namelist group of an FDS input; text outside groups is ignored. */
    public static List<FDSParseRecord> readAll(Reader in) throws IOException, FDSRecordFormatException
    {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[8192];
        for (int n; (n = in.read(buf)) > 0; )
            sb.append(buf, 0, n);
        String s = sb.toString();
        List<FDSParseRecord> recs = new ArrayList<>();
        int line = 1;
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\n')
                line++;
            if (c != '&' || i + 1 >= s.length() || !Character.isLetter(s.charAt(i + 1)))
                continue;
            int j = i + 1;
            while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_'))
                j++;
            FDSParseRecord rec = new FDSParseRecord(s.substring(i + 1, j), line);
            //tokenize the body up to the closing '/' outside quotes
            List<String> toks = new ArrayList<>();
            char quote = 0;
            int depth = 0;
            StringBuilder tok = null;
            boolean closed = false;
            for (; j < s.length() && !closed; j++)
            {
                c = s.charAt(j);
                if (c == '\n')
                    line++;
                if (quote != 0)
                {
                    if (c == quote)
                    {
                        toks.add(tok.toString());
                        tok = null;
                        quote = 0;
                    }
                    else
                        tok.append(c);
                    continue;
                }
                if (tok != null && depth > 0)
                {
                    tok.append(c);
                    if (c == ')')
                        depth--;
                    continue;
                }
                if (c == '\'' || c == '"')
                {
                    //a string marked by \u0000, after its repeat count if any (6*'INERT')
                    if (tok != null && tok.charAt(tok.length() - 1) != '*')
                        toks.add(tok.toString());
                    tok = (tok != null && tok.charAt(tok.length() - 1) == '*' ? tok : new StringBuilder()).append('\u0000');
                    quote = c;
                }
                else if (c == '/' || c == '=' || c == ',' || Character.isWhitespace(c))
                {
                    if (tok != null)
                        toks.add(tok.toString());
                    tok = null;
                    if (c == '=')
                        toks.add("=");
                    closed = c == '/';
                }
                else
                {
                    if (tok == null)
                        tok = new StringBuilder();
                    tok.append(c);
                    if (c == '(')
                        depth++;
                }
            }
            if (!closed)
                throw new FDSRecordFormatException(rec, "Missing '/' at the end of the record.");
            i = j - 1;
            for (int k = 0; k < toks.size(); )
            {
                if (k + 1 >= toks.size() || !toks.get(k + 1).equals("="))
                    throw new FDSRecordFormatException(rec, "Expected a field name near '" + toks.get(k).replace("\u0000", "") + "'.");
                String key = toks.get(k).toUpperCase();
                int first = 1;
                int p = key.indexOf('(');
                if (p > 0)
                {
                    String ix = key.substring(p + 1, key.length() - 1).split("[:,]")[0].trim();
                    first = ix.isEmpty() ? 1 : Integer.parseInt(ix);
                    key = key.substring(0, p);
                }
                List<Object> vals = new ArrayList<>();
                for (k += 2; k < toks.size() && !(k + 1 < toks.size() && toks.get(k + 1).equals("=")); k++)
                    parseValue(toks.get(k), vals, rec);
                rec.put(key, first, vals);
            }
            recs.add(rec);
        }
        return recs;
    }

    private static void parseValue(String tok, List<Object> vals, FDSParseRecord rec) throws FDSRecordFormatException
    {
        int star = tok.indexOf('*');
        if (star > 0 && tok.substring(0, star).matches("\\d+"))
        {
            //FDS repeat count, e.g. 3*0.0
            for (int n = Integer.parseInt(tok.substring(0, star)); n > 0; n--)
                parseValue(tok.substring(star + 1), vals, rec);
            return;
        }
        if (tok.startsWith("\u0000"))
        {
            vals.add(tok.substring(1));
            return;
        }
        String u = tok.toUpperCase();
        if (u.equals(".TRUE.") || u.equals("T") || u.equals(".T."))
            vals.add(Boolean.TRUE);
        else if (u.equals(".FALSE.") || u.equals("F") || u.equals(".F."))
            vals.add(Boolean.FALSE);
        else
        {
            try
            {
                vals.add(Double.valueOf(u.replace('D', 'E')));
            }
            catch (NumberFormatException e)
            {
                throw new FDSRecordFormatException(rec, "Cannot read the value '" + tok + "'.");
            }
        }
    }
}
