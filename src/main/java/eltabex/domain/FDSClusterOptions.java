package eltabex.domain;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import thunderheadeng.util.IObserver;

/** The settings of the last cluster run, saved with the model: input file and hosts (name to process count). */
public class FDSClusterOptions implements IObserver, Serializable {

    static final long serialVersionUID = 1L;

    public String lastFDSLocation;
    public Map<String, Integer> hosts;

    public FDSClusterOptions(String lastFDSLocation, Map<String, Integer> hosts) {
        this.lastFDSLocation = lastFDSLocation;
        this.hosts = hosts == null ? new LinkedHashMap<String, Integer>() : new LinkedHashMap<String, Integer>(hosts);
    }

    // nothing to follow: a run limits the hosts' processes to the enabled grids when it starts
    @Override public void update(Object src, Object evt) {
    }
}
