/*
 * Collects user details for a trial license. A static initializer loads a country list from the
 * countrylist.txt resource next to this class. createControl builds the fields, and each edit
 * stores its text into a protected field and calls validate. validate completes the page only when
 * email, first name, last name, company and the how-did-you-hear text are all non-blank and the
 * email matches a simple pattern, and it shows an error message for a badly formed email. The
 * country is preselected from the default locale, and getNextPage returns the user-info page.
 */
package com.miterel.gui.wizard.activate;

import com.miterel.gui.components.PropertiesComposite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page collecting user data for a trial license.
 */
public class WP_RegisterTrial extends WizardPage {

    /**
     * Shown by validate when a non-blank email fails the pattern. It is also compared against the
     * current message to avoid resetting the same text.
     */
    private static final String INVALID_EMAIL_FORMAT = "Invalid email format";

    /**
     * Country entry with a lookup code and a display name. Equality and hashing go by code only.
     */
    private static class Country {
        String code, country;

        public Country(String code, String country) {
            this.code = code;
            // Normalises the display name. For example "UNITED STATES" becomes "united states" and
            // then "United States", since WordUtils.capitalize uppercases the first letter of each
            // space-separated word.
            this.country = WordUtils.capitalize(country.toLowerCase());
        }

        @Override
        public boolean equals(Object obj) {
            final Country country = (Country) obj;
            // Codes compare ignoring case, so "US" and "us" count as the same country.
            return country.code.equalsIgnoreCase(this.code);
        }

        @Override
        public int hashCode() {
            return code.hashCode();
        }

    }

    /**
     * Keyed by lowercased code for the locale lookup. countries keeps every entry in file order
     * and is the combo's input.
     */
    private static Map<String, Country> code2country = new LinkedHashMap<String, Country>();
    private static List<Country> countries = new ArrayList<Country>();
    static {
        try {
            // Each line must hold at least two semicolon-separated columns, the name first and the
            // code second, as in "Germany;DE".
            final List<String> contents =
                    IOUtils.readLines(WP_RegisterTrial.class
                            .getResourceAsStream("countrylist.txt"));
            for (String line : contents) {
                final String[] columns = line.split(";");
                final Country country = new Country(columns[1], columns[0]);
                // For a duplicate code the map keeps the last line while the list keeps both
                // entries.
                code2country.put(country.code.toLowerCase(), country);
                countries.add(country);
            }
        } catch (IOException e) {
            // just ignore such error, if happened
            e.printStackTrace();
        }
    }

    private final WP_UserInfo userInfo;


    // generic data first name, last name, email address, country code, state.
    protected String sFirstName, sLastName, sSource;
    /**
     * All these stay null until their field is edited, and validate treats null as blank. sCountry
     * is set from the locale lookup or from a combo selection.
     */
    protected String sCountry, sEmail, sState, sOccupation, sCompany;

    protected WP_RegisterTrial(WP_UserInfo userInfo) {
        super("RegisterTrial");
        this.userInfo = userInfo;
        setTitle("Trial License Generation");
        setDescription("Generate trial license. Please fill all fields marked as required.");
    }

    public void createControl(Composite composite) {
        final PropertiesComposite props = new PropertiesComposite(composite);

        props.setEnableRequiredColumn(true);
        props.setLabelPosition(SWT.LEFT);
        props.beginColumns(1);
        final Text txtFirstName = props.createText(true, "First Name:", SWT.BORDER);
        // on change we will validate of our entered data
        txtFirstName.addModifyListener(new ModifyListener() {
            public void modifyText(@SuppressWarnings("unused") ModifyEvent e) {
                sFirstName = txtFirstName.getText();
                validate();
            }
        });

        final Text txtLastName = props.createText(true, "Last Name:", SWT.BORDER);
        txtLastName.addModifyListener(new ModifyListener() {
            public void modifyText(@SuppressWarnings("unused") ModifyEvent e) {
                sLastName = txtLastName.getText();
                validate();
            }
        });

        final Text txtEmail = props.createText(true, "Email:", SWT.BORDER);
        txtEmail.addModifyListener(new ModifyListener() {
            public void modifyText(@SuppressWarnings("unused") ModifyEvent e) {
                sEmail = txtEmail.getText();
                validate();
            }
        });

        final ComboViewer viewer = props.createComboViewer(true, "Country", SWT.BORDER);
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((Country) element).country;
            }
        });
        // ArrayContentProvider turns the countries list into the combo's elements, in file order.
        viewer.setContentProvider(new ArrayContentProvider());        
        viewer.setInput(countries);

        // Optional field: validate never checks sState, and it checks sOccupation neither.
        final Text txtState = props.createText("State/Province:", SWT.BORDER);
        txtState.addModifyListener(new ModifyListener() {
            public void modifyText(@SuppressWarnings("unused") ModifyEvent e) {
                sState = txtState.getText();
                validate();
            }
        });

        final Text txtCompany = props.createText(true, "Company:", SWT.BORDER);
        txtCompany.addModifyListener(new ModifyListener() {
            public void modifyText(@SuppressWarnings("unused") ModifyEvent e) {
                sCompany = txtCompany.getText();
                validate();
            }
        });

        final Text txtOccupation = props.createText("Occupation:", SWT.BORDER);
        txtOccupation.addModifyListener(new ModifyListener() {
            public void modifyText(@SuppressWarnings("unused") ModifyEvent e) {
                sOccupation = txtOccupation.getText();
                validate();
            }
        });

        props.setTextHeightHint(4);
        final Text txtHowHear =
                props.createText(true, "How did you hear\nabout MiteRel:", SWT.BORDER | SWT.MULTI,
                        GridData.FILL_BOTH, true);

        // Required: a blank sSource keeps the page incomplete.
        txtHowHear.addModifyListener(new ModifyListener() {
            public void modifyText(@SuppressWarnings("unused") ModifyEvent e) {
                sSource = txtHowHear.getText();
                validate();
            }
        });

        // set default country code from default locale information.
        try {
            // Looks up the lowercased language code of the default locale. For a locale whose
            // language is "fr", the entry with code "fr" is selected if the list has one;
            // otherwise sCountry stays null and nothing is selected.
            final String sDefaultCountry = Locale.getDefault().getLanguage().toLowerCase();
            final Country country = code2country.get(sDefaultCountry);
            sCountry = country != null ? country.code : null;
            if (country != null) {
                // This selection is made before the listener is added, so it does not call
                // validate; sCountry was already assigned above.
                viewer.setSelection(new StructuredSelection(country));
            }
            viewer.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    // An empty selection is skipped, so sCountry keeps the last country chosen.
                    if (!event.getSelection().isEmpty()) {
                        final StructuredSelection selection =
                                (StructuredSelection) event.getSelection();
                        sCountry = ((Country) selection.getFirstElement()).code;
                        validate();
                    }
                }
            });
        } catch (Throwable t) {
            // just ignore error, if Country list isn't available
        }           
   
        setControl(props);
        // Starts incomplete, because the required fields are empty when the page is built.
        setPageComplete(false);
    }

    protected void validate() {
        // Requires every required text field to be non-blank; country, state and occupation are
        // not part of this check.
        boolean validFlag =
                StringUtils.isNotBlank(this.sEmail) && StringUtils.isNotBlank(this.sFirstName)
                        && StringUtils.isNotBlank(this.sLastName)
                        && StringUtils.isNotBlank(this.sCompany)
                        && StringUtils.isNotBlank(this.sSource);

        // set error message if email address is invalid
        String message = null;
        boolean valid = true;
        if (StringUtils.isNotBlank(this.sEmail)) {
            final Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
            valid = pattern.matcher(sEmail).matches();
            if (!valid) {
                message = INVALID_EMAIL_FORMAT;
            }
        }

        // Sets the message only when it changes. A blank email leaves message null, which clears
        // any earlier error even though the page stays incomplete.
        if (!StringUtils.equals(getErrorMessage(), message)) {
            setErrorMessage(message);
        }
        // Both the required-field check and the email format must pass.
        setPageComplete(validFlag && valid);
    }

    @Override
    public IWizardPage getNextPage() {
        // The next page is fixed and does not depend on the entered data.
        return userInfo;
    }
}
