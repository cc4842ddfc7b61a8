package eltabex.domain.devices.measurers;

import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.quantity.Quantity;

import thunderheadeng.units.UnitDouble;

/** The heat flux into a gauge in the gas; a null gauge temperature means the ambient (TMPA), a null heat
 * transfer coefficient means FDS computes it. */
public class GaugeHeatFluxGasMeasurer extends GasPointMeasurer {
    static final long serialVersionUID = 1;

    private UnitDouble d_gaugeTemp;
    private UnitDouble d_htc;

    public GaugeHeatFluxGasMeasurer(String name, FreePointLoc loc) {
        super(name, Quantity.GAUGE_HEAT_FLUX_GAS.create(), loc);
    }

    public UnitDouble getGaugeTemperature() { return d_gaugeTemp; }
    public void setGaugeTemperature(UnitDouble t) { d_gaugeTemp = t; changedEvt(); }
    public UnitDouble getHeatTransferCoefficient() { return d_htc; }
    public void setHeatTransferCoefficient(UnitDouble h) { d_htc = h; changedEvt(); }
}
