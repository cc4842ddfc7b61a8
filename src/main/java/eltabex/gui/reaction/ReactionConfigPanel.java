/*
 * Swing editor that copies a Reaction into a set of tabbed sub-panels and writes the edited values
 * back. The reaction-type combo drives updateActivePanels, which rebuilds the tab set: the simple
 * type shows the fuel, suppression, byproducts and advanced tabs, and the complex type shows the
 * complex-chemistry and advanced tabs. init loads the Reaction into every sub-panel whatever its
 * type, then rebuilds the tabs. saveReaction writes back only the sub-panels currently attached as
 * tabs, so hidden tabs leave their Reaction fields untouched. commit runs that save as a
 * task-manager task, while preview validates first and then saves directly.
 */
package eltabex.gui.reaction;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.ExSpec;
import eltabex.domain.ExSpecList;
import eltabex.domain.NamedPyroObject;
import eltabex.domain.SimParams;
import eltabex.domain.reaction.Reaction;
import eltabex.domain.reaction.Reaction.ReacType;
import eltabex.domain.variant.Variant;
import eltabex.gui.CustomFDSPanel;
import eltabex.gui.PyroGuiUtil;
import eltabex.gui.actions.Actions;
import eltabex.gui.comboboxes.ExSpecComboBox;
import eltabex.gui.comboboxes.PyroComboBox;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;

import thunderheadeng.gui.Application;
import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.GridBagUtil;
import thunderheadeng.gui.IEditor;
import thunderheadeng.gui.LinkStatus;
import thunderheadeng.gui.TitleSeparator;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiRadioButton;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.gui.table.guiTable;
import thunderheadeng.gui.table.guiTableUtil;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.AOneTimeTask;
import thunderheadeng.util.DoubleVR;
import thunderheadeng.util.Task;

/**
 * Acts as its own editor component (getEditorPanel returns this), so the host drives it only
 * through init, preview and commit.
 */
public class ReactionConfigPanel extends guiPanel implements IEditor<Reaction>
{
    private static final long serialVersionUID = 8520540044821832889L;
    private static final String FUEL_LABEL = Intl.intl("Fuel");
    private static final String SUPP_LABEL = Intl.intl("Fire Suppression");
    private static final String PROD_LABEL = Intl.intl("Byproducts");
    private static final String COMPLEX_LABEL = Intl.intl("Complex Chemistry");
    private static final String ADVANCED_LABEL = Intl.intl("Advanced");
    
    private final guiTextField d_fyiFld;
    private final guiComboBox<ReacType> d_typeCB;

    /**
     * Tab membership in this pane is state, not just display: updateActivePanels changes it and
     * checkShouldSave reads it to decide which sub-panels are saved.
     */
    private final JTabbedPane d_tabs;
    private final FuelPanel d_fuelPanel;
    private final FireSupPanel d_fireSupPanel;
    private final ByproductsPanel d_byproductsPanel;
    /**
     * Built from the mediator's species list; the table rows it shows come from that list, not
     * from the Reaction.
     */
    private final ComplexReacEditor d_complexReacPanel;
    private final CustomFDSPanel d_advancedPnl;
    
    public ReactionConfigPanel()
    {
        PyroMod pyMod = EltaBex.getApp().getMediator();
        
        d_tabs = new JTabbedPane();
        d_fuelPanel = new FuelPanel();
        d_fireSupPanel = new FireSupPanel();
        d_byproductsPanel = new ByproductsPanel();
        d_complexReacPanel = new ComplexReacEditor(pyMod.getExSpecList());
        d_advancedPnl = new CustomFDSPanel(7);
        
        // All five tabs are attached at first so the size computed below can take every panel into
        // account.
        d_tabs.addTab(FUEL_LABEL, d_fuelPanel);
        d_tabs.addTab(SUPP_LABEL, d_fireSupPanel);
        d_tabs.addTab(PROD_LABEL, d_byproductsPanel);
        d_tabs.addTab(COMPLEX_LABEL, d_complexReacPanel);
        d_tabs.addTab(ADVANCED_LABEL, d_advancedPnl);
        
        // The preferred size is fixed here from all five panels, not from the smaller subset that
        // updateActivePanels shows later.
        d_tabs.setPreferredSize(PyroGuiUtil.determineMinimumTabbedPaneSize(
                d_fuelPanel, d_fireSupPanel, d_byproductsPanel, d_complexReacPanel, d_advancedPnl));
        
        setLayout(new GridBagLayout());
        
        d_fyiFld = new guiTextField();
        d_typeCB = new guiComboBox<ReacType>();
        d_typeCB.setRenderer(getReacTypeRenderer());
        // Registered before the initial selection below, so that selection can already trim the
        // tabs to the simple set.
        d_typeCB.addActionListener(e -> updateActivePanels());
        d_typeCB.add(ReacType.SIMPLE);
        d_typeCB.add(ReacType.COMPLEX);
        d_typeCB.setSelectedItem(ReacType.SIMPLE);
        
        // getEditorPanel returns this panel, so the rows are laid out directly on it.
        GridBagHelper gb = new GridBagHelper(getEditorPanel());
        gb.addRow(Intl.intl("Description:"), d_fyiFld, 1.0);
        gb.addRow(Intl.intl("Reaction Type:"), d_typeCB, 1.0);
        // The tab pane gets weights 1 and 1 and spans the remaining columns, so it takes all spare
        // space.
        gb.addRow(d_tabs, new double[]{ 1, 1 }, GridBagHelper.REMAINING);
        gb.finalizeRows();
        
        // Starts disabled and unmodified; only init with a non-null Reaction enables it.
        setEnabled(false);
        setModified(false);
    }
    
    /**
     * Shows ReacType.id rather than toString; values that are not a ReacType, such as null, keep
     * the default text.
     */
    private static ListCellRenderer getReacTypeRenderer()
    {
        return new DefaultListCellRenderer()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus)
            {
                // The superclass call must come first because it sets colors, font and the default
                // text, which setText then overrides.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof ReacType)
                    setText(((ReacType) value).id);

                return this;
            }
        };
    }

    /**
     * Detaches every tab and re-adds them in a fixed order. Any selection other than SIMPLE gets
     * the complex set. The advanced panel is in both sets, so saveReaction always reaches it.
     * Because checkShouldSave tests tab membership, this method also decides which sub-panels
     * saveReaction writes.
     */
    private void updateActivePanels()
    {
        d_tabs.removeAll();
        if (d_typeCB.getSelectedItem().equals(ReacType.SIMPLE))
        {
            d_tabs.addTab(FUEL_LABEL, d_fuelPanel);
            d_tabs.addTab(SUPP_LABEL, d_fireSupPanel);
            d_tabs.addTab(PROD_LABEL, d_byproductsPanel);
            d_tabs.addTab(ADVANCED_LABEL, d_advancedPnl);
        }
        else
        {
            d_tabs.addTab(COMPLEX_LABEL, d_complexReacPanel);
            d_tabs.addTab(ADVANCED_LABEL, d_advancedPnl);
        }
    }
    
    /**
     * Forwards the flag to the description field and all five sub-panels, since disabling a
     * container does not disable its children in Swing.
     */
    @Override
    public void setEnabled(boolean enable)
    {
        super.setEnabled(enable);
        d_fyiFld.setEnabled(enable);
        d_byproductsPanel.setEnabled(enable);
        d_fireSupPanel.setEnabled(enable);
        d_fuelPanel.setEnabled(enable);
        d_complexReacPanel.setEnabled(enable);
        d_advancedPnl.setEnabled(enable);
    }

    /**
     * Wraps saveReaction in an AOneTimeTask that the mediator's task manager runs under the label
     * "Edit Reaction". It passes isPreview false, so FuelPanel asks getDefaultFuel for true. No
     * validation happens in this method. The modified flag is cleared once exec returns, and the
     * same object comes back.
     */
    @SuppressWarnings("hiding")
    @Override
    public Reaction commit(final Reaction dataObj)
    {
        Task t = new AOneTimeTask()
        {
            @Override
            public void run()
            {
                saveReaction(dataObj, false);
            }
        };
        EltaBex.getApp().getMediator().getTaskManager().exec(t, Intl.intl("Edit Reaction"));
        setModified(false);
        return dataObj;
    }

    @Override
    public guiPanel getEditorPanel()
    {
        return this;
    }

    /**
     * A null Reaction only disables the panel. A non-null one is loaded into all sub-panels, and
     * then the tabs are rebuilt. The modified flag is cleared last, so the field changes made
     * while loading do not count as user edits.
     */
    @Override
    public void init(Reaction dataObj)
    {
        setEnabled(dataObj != null);
        if (dataObj != null)
        {
            loadReactions(dataObj);
            // Rebuilds the tabs to match the type that loadReactions just put into the combo.
            updateActivePanels();
        }
        setModified(false);
    }

    /**
     * Returns null and leaves the Reaction unchanged when validation fails. Otherwise it writes
     * into the passed object with isPreview true and returns that same object.
     */
    @SuppressWarnings("hiding")
    @Override
    public Reaction preview(Reaction _reaction)
    {
        if (!validateData(false, false)) return null;
        saveReaction(_reaction, true);
        return _reaction;
    }
    
    /**
     * Loads every sub-panel, including those for the other reaction type, so switching the type
     * combo shows the Reaction's existing values instead of empty fields.
     */
    public void loadReactions(Reaction dataObj)
    {
        d_fyiFld.setText(dataObj.getFYI());
        d_typeCB.setSelectedItem(dataObj.getReacType());
        d_fuelPanel.loadData(dataObj);
        d_fireSupPanel.loadData(dataObj);
        d_byproductsPanel.loadData(dataObj);
        d_complexReacPanel.loadData(dataObj);
        // The advanced panel is cleared before loading so nothing from the previously edited
        // Reaction remains.
        d_advancedPnl.clear();
        d_advancedPnl.load(Collections.singleton(dataObj), new CustomFDSPanel.AdvPropWrapper(dataObj.isForceWrite(), 1));
    }
    
    /**
     * The description and type are always written. Each sub-panel writes only if its tab is
     * attached. Example: with COMPLEX selected, the fuel, suppression and byproducts panels are
     * skipped, so C/H/O/N, suppression and yields keep their old values. The complex editor then
     * sets the fuel and heat of combustion. This gating also decides which of two writers sets
     * those two overlapping fields.
     */
    public void saveReaction(Reaction reac, boolean isPreview)
    {
        reac.setFYI(d_fyiFld.getText());
        reac.setReacType(d_typeCB.getSelectedItem());
        if (checkShouldSave(d_fuelPanel)) d_fuelPanel.saveData(reac, isPreview);
        if (checkShouldSave(d_fireSupPanel)) d_fireSupPanel.saveData(reac);
        if (checkShouldSave(d_byproductsPanel)) d_byproductsPanel.saveData(reac);
        if (checkShouldSave(d_complexReacPanel)) d_complexReacPanel.saveData(reac);
        d_advancedPnl.save(Collections.singleton(reac));
    }

    // Only panels currently shown as tabs are saved
    private boolean checkShouldSave(guiPanel pnl)
    {
        return d_tabs.indexOfComponent(pnl) != -1;
    }
    
    /**
     * Chooses how the fuel is defined through a three-way combo. Two CardLayout panels show or
     * hide the species selector and the C/H/O/N composition fields. Default mode shows only the
     * composition, predefined mode shows only the species selector, and user-defined mode shows
     * both. Each mode also sets a different filter on the species combo.
     */
    private class FuelPanel extends guiPanel
    {
        private static final long serialVersionUID = 177924900571047191L;

        /**
         * d_specCL switches d_specCardPanel, and d_compCL switches d_compCardPanel; each card
         * panel holds its content card and a SHOWNULL card.
         */
        private final CardLayout d_specCL;
        private final CardLayout d_compCL;
        
        private final guiPanel d_specCardPanel;
        private final guiPanel d_compCardPanel;
    
        /**
         * These localized strings are the fuel-type combo items, and the listener, loadData and
         * saveData compare against them with equals. The SHOW* keys are only card names and are
         * never shown to the user.
         */
        private final String DEFAULT = Intl.intl("Simple Chemistry Model");
        private final String PREDEF = Intl.intl("Predefined");
        private final String USERDEF = Intl.intl("User Defined");
        private final String SHOWCOMP = "COMPOSITION";
        private final String SHOWSPEC = "SPECIES";
        private final String SHOWNULL = "BLANK";
        
        private final guiComboBox d_fuelTypeCombo;
        private guiComboBox<ExSpec> d_specCombo;
        private final JButton d_editSpecs;
        
        private final ValueField<Double> d_carbon;
        private final ValueField<Double> d_hydrogen;
        private final ValueField<Double> d_oxygen;
        private final ValueField<Double> d_nitrogen;
        
        public FuelPanel()
        {
            setLayout(new GridBagLayout());

            d_specCL = new CardLayout();
            d_compCL = new CardLayout();

            guiPanel specCard = new guiPanel(new GridBagLayout());
            guiPanel compCard = new guiPanel(new GridBagLayout());
            d_specCardPanel = new guiPanel(d_specCL);
            d_compCardPanel = new guiPanel(d_compCL);
            // Card shown in place of the species selector in default mode; the italic note
            // explains why no species is chosen.
            guiPanel nullPanel = new guiPanel(new GridBagLayout());
            guiLabel nullLabel = new guiLabel(Intl.intl("Fuel assumed to contain only C, O, H, and N."));
            nullLabel.setFont(nullLabel.getFont().deriveFont(Font.ITALIC));
            GridBagUtil.add(nullPanel, nullLabel, 0, 0, 1, 1, 6, 12, 0, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.addGlue(nullPanel);
            
            d_specCardPanel.add(specCard, SHOWSPEC);
            d_compCardPanel.add(compCard, SHOWCOMP);
            
            d_specCardPanel.add(nullPanel, SHOWNULL);
            // The blank composition card is an empty panel, so predefined mode hides the C/H/O/N
            // fields entirely.
            d_compCardPanel.add(new guiPanel(), SHOWNULL);
            
            guiLabel fuelTypeLab = new guiLabel(Intl.intl("Fuel Type:"));
            guiLabel fuelSpecLab = new guiLabel(Intl.intl("Fuel Species:"));
            d_fuelTypeCombo = new guiComboBox(new Object[] {DEFAULT, PREDEF, USERDEF});
            d_specCombo = new ExSpecComboBox(EltaBex.getApp().getMediator().getExSpecList());
            // Width is pinned to 100 while the combo's own preferred height is kept, so long
            // species names do not widen the layout.
            d_specCombo.setPreferredSize( new Dimension(100, d_specCombo.getPreferredSize().height) );
            d_editSpecs = new JButton(Intl.intl("Edit Species..."));
            // Opens the species editor on whatever species is currently selected in the combo.
            d_editSpecs.addActionListener(e -> {
                if (e.getSource() instanceof JButton)
                {
                    Actions.editSpecies(d_specCombo.getSelectedItem());
                }
            });
            
            d_carbon = ValueFields.doubleFld(DoubleVR.above(0.0, true));
            d_hydrogen = ValueFields.doubleFld(DoubleVR.above(0.0, true));
            d_oxygen = ValueFields.doubleFld(DoubleVR.above(0.0, true));
            d_nitrogen = ValueFields.doubleFld(DoubleVR.above(0.0, true));
            
            TitleSeparator speciesTitle = new TitleSeparator(Intl.intl("Composition"));
            guiLabel carbonLab = new guiLabel(Intl.intl("Carbon atoms:"));
            guiLabel hydrogenLab = new guiLabel(Intl.intl("Hydrogen atoms:"));
            guiLabel oxygenLab = new guiLabel(Intl.intl("Oxygen atoms:"));
            guiLabel nitrogenLab = new guiLabel(Intl.intl("Nitrogen atoms:"));

            // Reads the current selection rather than the event, so the several item events one
            // change can produce all lead to the same mode. Any value other than DEFAULT or PREDEF
            // falls through to user-defined.
            d_fuelTypeCombo.addItemListener(e -> 
            {
                if (d_fuelTypeCombo.getSelectedItem().equals(DEFAULT))
                {
                    defaultSelected();
                }
                else if (d_fuelTypeCombo.getSelectedItem().equals(PREDEF))
                {
                    predefSelected();
                }
                else
                {
                    userDefSelected();
                }
            });

            // layout
            int row = 0;
            
            // Species card: label, combo and edit button share row 0 as three columns.
            GridBagUtil.add(specCard, fuelSpecLab, 0, row, 1, 1, 0, 0, 0, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(specCard, d_specCombo, 1, row, 1, 1, 0, 0, 0, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(specCard, d_editSpecs, 2, row, 1, 1, 0, 0, 0, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
                        
            GridBagUtil.addGlue(specCard);
            
            row = 0;
            
            // The composition title spans five columns. Each label and field pair then shares a
            // row, and row++ on the field moves to the next element.
            GridBagUtil.add(compCard, speciesTitle, 0, row++, 5, 1, 12, 0, 6, 12, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.WEST);
            GridBagUtil.add(compCard, carbonLab, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(compCard, d_carbon, 1, row++, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(compCard, hydrogenLab, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(compCard, d_hydrogen, 1, row++, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(compCard, oxygenLab, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(compCard, d_oxygen, 1, row++, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(compCard, nitrogenLab, 0, row, 1, 1, 0, 12, 6, 12, 0, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(compCard, d_nitrogen, 1, row++, 1, 1, 0, 0, 6, 12, 0, 0, 0, GridBagConstraints.WEST);

            GridBagUtil.addVerticalGlue(compCard);
            
            row = 0;
            
            GridBagUtil.add(this, fuelTypeLab, 0, row, 1, 1, 12, 12, 6, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
            GridBagUtil.add(this, d_fuelTypeCombo, 1, row++, 1, 1, 12, 12, 6, 12, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.WEST);
            
            // The species card spans two columns under the fuel-type row, and the composition card
            // below it spans five with horizontal weight 1.
            GridBagUtil.add(this, d_specCardPanel, 0, row++, 2, 1, 0, 12, 0, 0, GridBagConstraints.HORIZONTAL, 0, 0, GridBagConstraints.NORTHWEST);

            GridBagUtil.add(this, d_compCardPanel, 0, row, 5, 1, 0, 12, 0, 0, GridBagConstraints.HORIZONTAL, 1, 0, GridBagConstraints.NORTHWEST);

            GridBagUtil.addVerticalGlue(this);
        }

        /**
         * The filter accepts every species, so the default fuel returned by getDefaultFuel(false)
         * can be selected whatever the other modes' filters would allow.
         */
        private void defaultSelected()
        {
            ((PyroComboBox<ExSpec>) d_specCombo).setFilter((ExSpec o) -> true);
            d_compCL.show(d_compCardPanel, SHOWCOMP);
            d_specCL.show(d_specCardPanel, SHOWNULL);
            d_specCombo.setSelectedItem(ExSpecList.getDefaultFuel(false));
        }
        
        private void predefSelected()
        {
            ((PyroComboBox<ExSpec>) d_specCombo).setFilter((ExSpec spec) -> ExSpecList.isPredefinedSpecies(spec.getName()));
            d_specCL.show(d_specCardPanel, SHOWSPEC);
            d_compCL.show(d_compCardPanel, SHOWNULL);
        }

        /**
         * Excludes predefined names and species whose getType() is 4, the same type that loadData
         * treats as default mode, so such species are never offered here.
         */
        private void userDefSelected()
        {
            ((PyroComboBox<ExSpec>) d_specCombo).setFilter((ExSpec spec) -> !ExSpecList.isPredefinedSpecies(spec.getName()) && spec.getType() != 4);
            d_compCL.show(d_compCardPanel, SHOWCOMP);
            d_specCL.show(d_specCardPanel, SHOWSPEC);
        }
        
        /**
         * A null fuel or one with getType() 4 gives default mode. Otherwise a predefined name
         * gives predefined mode, and any other name gives user-defined mode. The mode helper is
         * called directly as well, so the cards and filter are set even when the combo already
         * held that item and fires no item event.
         */
        public void loadData(Reaction reac)
        {
            if (reac.getFuel() != null && reac.getFuel().getType() != 4)
            {
                if (ExSpecList.isPredefinedSpecies(reac.getFuel().getName()))
                {
                    d_fuelTypeCombo.setSelectedItem(PREDEF);
                    predefSelected();
                }
                else
                {
                    d_fuelTypeCombo.setSelectedItem(USERDEF);
                    userDefSelected();
                }
            }
            else
            {
                d_fuelTypeCombo.setSelectedItem(DEFAULT);
                defaultSelected();
            }
            // Runs after the mode's filter is set. In default mode it replaces the default fuel
            // that defaultSelected chose with the Reaction's own fuel.
            d_specCombo.setSelectedItem(reac.getFuel());
            // The composition is loaded in every mode, so the values remain in the fields when the
            // composition card is hidden.
            d_carbon.setValue(reac.getC());
            d_hydrogen.setValue(reac.getH());
            d_oxygen.setValue(reac.getO());
            d_nitrogen.setValue(reac.getN());
        }
        
        /**
         * Default mode stores getDefaultFuel(!isPreview): true from commit and false from preview.
         * The other modes store the selected species. Predefined mode zeroes the composition
         * through setFuelComp(0.0, 0.0, 0.0, 0.0). Default and user-defined modes store the four
         * fields, for example C=3, H=8, O=0, N=0.
         */
        public void saveData(Reaction reac, boolean isPreview)
        {
            if (d_fuelTypeCombo.getSelectedItem().equals(DEFAULT))
            {
                reac.setFuel(ExSpecList.getDefaultFuel(!isPreview));
            }
            else
            {
                reac.setFuel(d_specCombo.getSelectedItem());
            }
            if (!(d_fuelTypeCombo.getSelectedItem().equals(PREDEF)))
            {
                reac.setC(d_carbon.getValue());
                reac.setH(d_hydrogen.getValue());
                reac.setO(d_oxygen.getValue());
                reac.setN(d_nitrogen.getValue());
            }
            else
            {
                reac.setFuelComp(0.0, 0.0, 0.0, 0.0);
            }
        }
        
        /**
         * The species check runs only when showWarn is true. A call with showWarn false, as
         * preview makes on the outer panel, gets only the base validation. After the dialog the
         * method returns false at once, without running base validation.
         */
        @Override
        public boolean validateData(boolean showWarn, boolean allowModify)
        {
            boolean validSpec = true;

            if ( showWarn )
            {
                validSpec = Actions.isValidSpecies(d_specCombo.getSelectedItem());

                if ( !validSpec )
                {
                    guiDialog.showInvalidEntryMessage(this, Intl.intl("Must select a valid Species."));
                    return false;
                }
            }

            return validSpec && super.validateData(showWarn, allowModify);
        }
    }
    
    /**
     * The checkbox enables or disables both temperature fields and their labels through
     * LinkStatus. Both fields use the unit source from UnitSystem.getSource(1).
     */
    private class FireSupPanel extends guiPanel
    {
        private static final long serialVersionUID = 7271780612622304827L;
        
        private guiCheckBox d_fireSupCB;
        private final ValueField<UnitDouble> d_critFlameTemp;
        private final ValueField<UnitDouble> d_autoIgnitionTemp;
        
        public FireSupPanel()
        {
            setLayout(new GridBagLayout());
            
            d_fireSupCB = new guiCheckBox(Intl.intl("Enable Fire Suppression"));
            d_critFlameTemp = ValueFields.udFld(UnitSystem.getSource(1));
            d_autoIgnitionTemp = ValueFields.udFld(UnitSystem.getSource(1));
            
            guiLabel critFlameLab = new guiLabel(Intl.intl("Critical Flame Temperature:"));
            guiLabel autoIgnitLab = new guiLabel(Intl.intl("Autoignition Temperature:"));
            
            // Null is allowed, so either temperature may be left empty.
            d_critFlameTemp.setNullAllowed(true);
            d_autoIgnitionTemp.setNullAllowed(true);
            
            GridBagHelper gbh = new GridBagHelper(this, true);
            gbh.addCol(d_fireSupCB, 0);
            gbh.addSeparator();
            gbh.addIdentRow(critFlameLab, d_critFlameTemp);
            gbh.addIdentRow(autoIgnitLab, d_autoIgnitionTemp);
            gbh.finalizeRows();
            
            LinkStatus.link(d_fireSupCB, d_critFlameTemp);
            LinkStatus.link(d_fireSupCB, d_autoIgnitionTemp);
            LinkStatus.link(d_fireSupCB, critFlameLab);
            LinkStatus.link(d_fireSupCB, autoIgnitLab);
        }
        
        /**
         * The autoignition field shows the constant when the variant is CONSTANT. Any other
         * variant type shows the fixed value built by SIUS.newud(-273.0, 1).
         */
        public void loadData(Reaction reac)
        {
            d_fireSupCB.setSelected(reac.allowSuppression());
            d_critFlameTemp.setValue(reac.getCritFlameTemp());
            if (reac.getAutoIgnitionTemp().getType() == Variant.Type.CONSTANT)
            {
                d_autoIgnitionTemp.setValue((UnitDouble) reac.getAutoIgnitionTemp().val);
            }
            else
            {
                d_autoIgnitionTemp.setValue(SIUS.newud(-273.0, 1));
            }
        }
        
        /**
         * All three values are written whether or not the checkbox is ticked, so the temperatures
         * in disabled fields are still stored.
         */
        public void saveData(Reaction reac)
        {
            reac.setSuppression(d_fireSupCB.isSelected());
            reac.setCritFlameTemp(d_critFlameTemp.getValue());
            reac.setAutoIgnitionTemp(d_autoIgnitionTemp.getValue());
        }
    }

    /**
     * Energy release is given either per unit mass of oxygen or as a heat of combustion. Both
     * fields use unit source 48, and the radio buttons choose which one counts. An optional
     * radiative fraction and four yields limited to the range 0 to 1 follow. validateData also
     * limits the sum of three of the yields.
     */
    private class ByproductsPanel extends guiPanel
    {
        private static final long serialVersionUID = 1217278318223851207L;
        
        private final guiRadioButton d_epumRB;
        private final guiRadioButton d_hocRB;
        private final guiCheckBox d_ideal;
        private final ValueField<UnitDouble> d_epum;
        private final ValueField<UnitDouble> d_hoc;
        private final guiCheckBox d_radFracCB;
        private final ValueField<Double> d_radFrac;
    
        private final ValueField<Double> d_co;
        private final ValueField<Double> d_soot;
        private final ValueField<Double> d_hcn;
        private final ValueField<Double> d_hFraction;
        
        public ByproductsPanel()
        {
            setLayout(new GridBagLayout());
            
            d_epumRB = new guiRadioButton(Intl.intl("Specify release per unit mass oxygen:"));
            d_hocRB = new guiRadioButton(Intl.intl("Specify heat of combustion:"));
            d_epum = ValueFields.udFld(UnitSystem.getSource(48));
            d_hoc = ValueFields.udFld(UnitSystem.getSource(48));
            d_radFracCB = new guiCheckBox(Intl.intl("Radiative Fraction:"));
            d_radFrac = ValueFields.doubleFld(SimParams.RadiationTransport.RADIATIVE_FRACTION_RANGE);
            d_ideal = new guiCheckBox(Intl.intl("<html>Energy is Ideal (does not account for yields of CO, H<sub>2</sub>, or Soot)</html>"));
            
            d_co = ValueFields.doubleFld(DoubleVR.between(0.0, 1.0, true, true));
            d_soot = ValueFields.doubleFld(DoubleVR.between(0.0, 1.0, true, true));
            d_hcn = ValueFields.doubleFld(DoubleVR.between(0.0, 1.0, true, true));
            d_hFraction = ValueFields.doubleFld(DoubleVR.between(0.0, 1.0, true, true));
            
            GridBagHelper gbh = new GridBagHelper(this, true);
            gbh.addRow(Intl.intl("Energy Released:"), 0);
            gbh.addIdentRow(d_epumRB, d_epum, 0);
            gbh.addIdentRow(d_hocRB, d_hoc, 0);
            gbh.addIdentRow(d_radFracCB, d_radFrac, 0);
            gbh.addIdentRow(d_ideal, 0);
            
            guiPanel subPanel = new guiPanel(new GridBagLayout());
            GridBagHelper sgbh = new GridBagHelper(subPanel);
            sgbh.addRow(Intl.intl("<html>CO Yield (Y<sub>co</sub>):</html>"), d_co, 0);
            sgbh.addRow(Intl.intl("<html>Soot Yield (Y<sub>s</sub>):</html>"), d_soot, 0);
            sgbh.addRow(Intl.intl("<html>HCN Yield (Y<sub>hcn</sub>):</html>"), d_hcn, 0);
            sgbh.addRow(Intl.intl("Hydrogen Fraction:"), d_hFraction, 0);
            sgbh.finalizeRows();
            
            gbh.addFilledRow(subPanel);
            gbh.finalizeRows();
            
            // The ButtonGroup makes the two radios mutually exclusive, and each LinkStatus ties a
            // field's enabled state to its radio or checkbox.
            ButtonGroup group = new ButtonGroup();
            group.add(d_epumRB);
            group.add(d_hocRB);
            
            LinkStatus.link(d_epumRB, d_epum);
            LinkStatus.link(d_hocRB, d_hoc);
            LinkStatus.link(d_radFracCB, d_radFrac);
        }

        /**
         * The heat of combustion field shows a constant value and is null for any other variant
         * type. EPUMO2 selects the per-oxygen radio, and any other energy type selects the
         * heat-of-combustion radio.
         */
        private void loadData(Reaction reac)
        {
            d_epum.setValue(reac.getEpumo2());
            if (reac.getHeatOfCombustion().getType() == Variant.Type.CONSTANT)
                d_hoc.setValue((UnitDouble) reac.getHeatOfCombustion().val);
            else
                d_hoc.setValue(null);
            if (reac.getEnergyType() == Reaction.EnergyRelease.EPUMO2)
                d_epumRB.setSelected(true);
            else
                d_hocRB.setSelected(true);
            d_ideal.setSelected(reac.isIdeal());
            
            // A DEFAULT variant leaves the checkbox unticked and shows 0.35. Any other type ticks
            // it and shows the raw value, read from val as a UnitDouble.
            Variant radFrac = reac.getRadiativeFraction();
            if (radFrac.getType() == Variant.Type.DEFAULT)
            {
                d_radFracCB.setSelected(false);
                d_radFrac.setValue(0.35);
            }
            else
            {
                d_radFracCB.setSelected(true);
                d_radFrac.setValue(((UnitDouble) radFrac.val).getRawValue());
            }
            
            d_co.setValue(reac.getCOYield());
            d_soot.setValue(reac.getSootYield());
            d_hcn.setValue(reac.getHCNYield());
            d_hFraction.setValue(reac.getSootHFraction());
        }
        
        /**
         * Both energy fields are written every time; the radio only sets the energy type. A ticked
         * radiative-fraction box stores the field as SIUS.newud(value, 28), and an unticked one
         * stores null.
         */
        public void saveData(Reaction reac)
        {
            reac.setEpumo2(d_epum.getValue());
            reac.setHeatOfCombustion(d_hoc.getValue());
            
            if (d_epumRB.isSelected())
            {
                reac.setEnergyType(Reaction.EnergyRelease.EPUMO2);
            }
            else
            {
                reac.setEnergyType(Reaction.EnergyRelease.HEAT_OF_COMBUSTION);
            }
            if (d_radFracCB.isSelected())
                reac.setRadiativeFraction(SIUS.newud(d_radFrac.getValue(), 28));
            else
                reac.setRadiativeFraction(null);
            
            reac.setCOYield(d_co.getValue());
            reac.setSootYield(d_soot.getValue());
            reac.setHCNYield(d_hcn.getValue());
            reac.setSootHFraction(d_hFraction.getValue());
            reac.setIdeal(d_ideal.isSelected());
        }
        
        /**
         * Base validation runs first. Then CO, soot and HCN yields must sum to at most 1.0; the
         * hydrogen fraction is not part of the sum. Example: 0.5 + 0.25 + 0.25 = 1.0 passes, and
         * 0.5 + 0.4 + 0.2 = 1.1 fails. showWarn shows the dialog, and allowModify switches to this
         * tab through the outer d_tabs.
         */
        @Override
        public boolean validateData(boolean showWarn, boolean allowModify)
        {
            if (!super.validateData(showWarn, allowModify))
                return false;
            
            if (d_co.getValue() + d_soot.getValue() + d_hcn.getValue() > 1.0)
            {
                if(showWarn) guiDialog.showInvalidEntryMessage(this,
                        Intl.intl("Yield values must add up to one or less."));
                if(allowModify) d_tabs.setSelectedComponent(d_byproductsPanel);
                return false;
            }
            return true;
        }
    }
    
    /**
     * Edits a full stoichiometry table with one row for every species in the list, sorted by name.
     * Each row has a Reactant or Product type and a non-negative coefficient. The Reaction stores
     * each coefficient as a signed number, negative for reactants. It also edits the fuel species
     * and an optional heat of combustion.
     */
    private static class ComplexReacEditor extends guiPanel
    {
        private static final long serialVersionUID = 1L;
        
        private final ExSpecList d_specList;

        private final guiComboBox<ExSpec> d_fuelCombo;
        private final guiTable d_chemTable;
        private final guiCheckBox d_heatOfCombustionCB;
        private final ValueField<UnitDouble> d_heatOfCombustionVF;
        
        private static final String OPT_REACTANT = Intl.intl("Reactant");
        private static final String OPT_PRODUCT = Intl.intl("Product");
        
        public ComplexReacEditor(ExSpecList specList)
        {
            d_specList = specList;

            d_fuelCombo = new ExSpecComboBox(specList);
            d_heatOfCombustionCB = new guiCheckBox(Intl.intl("Heat of Combustion:"));
            d_heatOfCombustionVF = ValueFields.udFld(UnitSystem.getSource(48));
            d_chemTable = guiTableUtil.fixedColumnTable(
                    new String[] {Intl.intl("Species"), Intl.intl("Type"), Intl.intl("NU")},
                    new Class<?>[] {ExSpec.class, String.class, Double.class},
                    16);
            
            // Shows the species name, or an empty cell when the value is null.
            d_chemTable.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer()
            {
                private static final long serialVersionUID = 1L;

                @Override
                protected void setValue(Object value)
                {
                    setText(value == null ? "" : ((ExSpec) value).getName());
                }
            });
            
            // The species column is read-only, so rows stay bound to their species. The type
            // column accepts only the two option strings.
            d_chemTable.setColumnEditable(0, false);
            d_chemTable.setColumnOptions(1, new String[] {OPT_REACTANT, OPT_PRODUCT});
            d_chemTable.setPreferredScrollableViewportSize(new Dimension(150, 200));
            
            GridBagHelper gbh = new GridBagHelper(this, true);
            gbh.addRow(d_heatOfCombustionCB, d_heatOfCombustionVF, 1.0);
            gbh.addRow(Intl.intl("Fuel Species:"), d_fuelCombo, 1.0);
            gbh.addRow(Intl.intl("Stoichiometric Coefficients:"));
            gbh.addRow(new JScrollPane(d_chemTable), new double[] {1.0, 1.0}, new int[] {0, 0});
            gbh.finalizeRows();
            
            LinkStatus.link(d_heatOfCombustionCB, d_heatOfCombustionVF);
        }

        /**
         * A DEFAULT heat of combustion unticks the checkbox and shows 0.0 in the current unit
         * system's heat-of-combustion unit. A CONSTANT one ticks it and shows the stored value.
         */
        public void loadData(Reaction reac)
        {
            Variant hoc = reac.getHeatOfCombustion();
            if (hoc.getType().equals(Variant.Type.DEFAULT))
            {
                Unit<?> hocUnit = ((EltaBex) Application.getApp()).getUnitSystem().getHeatOfCombustion();
                d_heatOfCombustionCB.setSelected(false);
                d_heatOfCombustionVF.setValue(new UnitDouble(0.0, hocUnit));
            }
            else if (hoc.getType().equals(Variant.Type.CONSTANT))
            {
                d_heatOfCombustionCB.setSelected(true);
                ((ValueField) d_heatOfCombustionVF).setValue(hoc.val);
            }
            
            d_fuelCombo.setSelectedItem(reac.getFuel());
            // Every species in the flattened list gets a row, sorted by name, whether or not the
            // Reaction uses it.
            List<ExSpec> sortedSpecs = d_specList.flatten().stream().sorted(Comparator.comparing(NamedPyroObject::getName)).collect(Collectors.toList());
            d_chemTable.clearRows();
            Map<ExSpec, Double> reactionChem = reac.getComplexStoichiometry();
            
            // negative coefficients are shown as reactants, others as products
            int row = 0;
            // Example: the map {A: -2.0, B: 1.5} gives row A as Reactant 2.0 and row B as Product
            // 1.5. A species that is missing from the map, or whose mapped value is null, shows
            // Reactant 0.0.
            for (ExSpec spec : sortedSpecs)
            {
                d_chemTable.getModel().setValueAt(spec, row, 0);
                
                if (reactionChem.containsKey(spec))
                {
                    Double specLookup = reactionChem.get(spec);
                    if (specLookup != null)
                    {
                        String sign = specLookup < 0 ? OPT_REACTANT : OPT_PRODUCT;
                        double abs = Math.abs(specLookup);
                        d_chemTable.getModel().setValueAt(sign, row, 1);
                        d_chemTable.getModel().setValueAt(abs, row, 2);
                    } else {
                        d_chemTable.getModel().setValueAt(OPT_REACTANT, row, 1);
                        d_chemTable.getModel().setValueAt(0.0, row, 2);
                    }
                }
                else
                {
                    d_chemTable.getModel().setValueAt(OPT_REACTANT, row, 1);
                    d_chemTable.getModel().setValueAt(0.0, row, 2);
                }
                row++;
            }
            
            // The row limit is the species count, with a minimum of 1 when the list is empty.
            if (row > 0)
            {
                d_chemTable.setRowLimit(row);
            }
            else
            {
                d_chemTable.setRowLimit(1);
            }
            // Clears the modified flag so the table filling above does not count as an edit.
            setModified(false);
        }
        
        /**
         * An unticked checkbox stores a null heat of combustion. Rows with an empty or 0.0
         * coefficient, or with no type, are skipped. Reactant values are negated, so Reactant 2.0
         * becomes -2.0 and Product 1.5 stays 1.5. Zero rows therefore disappear on a load and save
         * round trip. The LinkedHashMap keeps the table's name-sorted order.
         */
        public void saveData(Reaction reac)
        {
            if (d_heatOfCombustionCB.isSelected())
                reac.setHeatOfCombustion(d_heatOfCombustionVF.getValue());
            else
                reac.setHeatOfCombustion(null);
            
            reac.setFuel(d_fuelCombo.getSelectedItem());
            
            Map<ExSpec, Double> newCompMap = new LinkedHashMap<>();
            int numRows = d_chemTable.getRowCount();
            if (numRows > 0)
            {
                for (int row = 0; row < numRows; row++)
                {
                    // The cast relies on column 2 being declared as Double in the table setup.
                    Double tableVal = (Double) d_chemTable.getValueAt(row, 2);
                    double val = tableVal == null ? 0.0 : tableVal.doubleValue();
                    if (val == 0.0)
                        continue;
                    String sign = (String) d_chemTable.getValueAt(row, 1);
                    if (sign == null)
                        continue;
                    if (sign.equals(OPT_REACTANT))
                        val *= -1;
                    
                    newCompMap.put((ExSpec) d_chemTable.getValueAt(row, 0), val);
                }
            }
            reac.setComplexStoichiometry(newCompMap);
        }
    }
}
