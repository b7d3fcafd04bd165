package uw.ihme.dismod;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * <p>Dialog for choosing the data columns that are covariates</p>
 */
class CovDialog extends JDialog {
    // header names of the covariate columns, null for none
    static String[] covNames;



    /**
     * create a covariate dialog
     * @param owner: main frame
     * @param names: header names of the current data columns
     */
    public CovDialog(Frame owner, String[] names) {
        super(owner, "Covariates", true);

        JList<String> list = new JList<>(names);

        // mark the covariates chosen before
        if (covNames != null) {
            List<String> chosen = Arrays.asList(covNames);

            for(int i=0; i<names.length; i++) {
                if (chosen.contains(names[i])) {
                    list.addSelectionInterval(i, i);
                }
            }
        }

        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> {
            List<String> selected = list.getSelectedValuesList();
            covNames = selected.isEmpty() ? null : selected.toArray(new String[0]);
            dispose();
        });

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> dispose());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        add(new JLabel("Columns checked as numbers:"), BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);

        pack();
        setLocationRelativeTo(owner);
    }
}
