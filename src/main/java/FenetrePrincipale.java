/*
 * Builds a fixed-size, two-tab Swing window that either applies an IPS patch to a file or builds
 * an IPS patch from an original file and a modified one. The user picks two files per tab through
 * menu items. Each readable pick stores the File, shows its path and size, moves the default
 * folder, and may enable that tab's create item. A create item starts a new SwingWorker: it
 * disables both create items, asks for an output name, reads both inputs whole into byte arrays,
 * writes the result, logs each block to the tab's text pane and moves the shared progress bar;
 * done() then re-enables the items. Menu events are dispatched by component name, and the default
 * folder is read from preferences through Demarrage at start and saved back at exit.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * L'application Spi.
 */
public class FenetrePrincipale extends JFrame implements ActionListener, MenuListener {
    /** Le SwingWorker gérant la modification d'un fichier avec le fichier IPS. */
    public class ApplicationIpsSwingWorker extends SwingWorker<Object, Void> {
        /**
         * Runs the whole patch on the worker thread: checks that both inputs are readable, asks
         * where to save, reads both files into arrays, replays each IPS record onto the original's
         * bytes, writes the result, then checks the EOF tail. Each early exit returns null, and
         * done() runs after any exit.
         */
        @Override
        protected Object doInBackground() throws Exception {
            // The two create items stay disabled while the worker runs, and done() turns each back
            // on once both files of its tab are chosen.
            FenetrePrincipale.this.interditInteractions();
            // Scrolls the log back to the top before its text is replaced on the next line.
            FenetrePrincipale.this.ascenseurVerticalApplication.setValue(FenetrePrincipale.this.ascenseurVerticalApplication.getMinimum());
            // Replaces the tab's log rather than appending to it, so each run starts with only its
            // own heading. Later messages go through afficheMessageInfoApplication, which appends.
            zoneTexteInfoApplication.setText(Demarrage.getTexte("applicationFichierIPS"));

            // The files were picked earlier and may no longer be readable, so both are checked
            // again. Each failure is logged and shown, and no output is created.
            if (!fichierApplicationOriginal.canRead()) {
                afficheMessageInfoApplication("Erreur: Le fichier original (\"" + fichierApplicationOriginal.getPath() + "\") est protégé en lecture.");
                JOptionPane.showMessageDialog(null, "Le fichier original est protégé en lecture.\nVeuillez changer ses droits pour le lire.", "Fichier protégé", JOptionPane.ERROR_MESSAGE);

                return null;
            }

            if (!fichierApplicationIPS.canRead()) {
                afficheMessageInfoApplication("Erreur: Le fichier IPS (\"" + fichierApplicationIPS.getPath() + "\") est protégé en lecture.");
                JOptionPane.showMessageDialog(null, "Le fichier IPS est protégé en lecture.\nVeuillez changer ses droits pour le lire.", "Fichier protégé", JOptionPane.ERROR_MESSAGE);

                return null;
            }

            JFileChooser boiteFichier = new JFileChooser();

            // Proposes a name in the original's folder, prefixed with "SPI- " and with square
            // brackets turned into parentheses. For example, "jeu [v1].bin" becomes "SPI- jeu
            // (v1).bin".
            boiteFichier.setSelectedFile(new File(fichierApplicationOriginal.getParent() + File.separator + "SPI- " + fichierApplicationOriginal.getName().replace('[', '(').replace(']', ')')));

            // Cancelling the save dialog skips everything below and only returns null.
            if (JFileChooser.APPROVE_OPTION == boiteFichier.showSaveDialog(null)) {
                // An existing target needs only the overwrite confirmation, and a new one needs a
                // writable parent folder. Answering No, or a folder that can't be written, ends
                // the run with no file created.
                if (boiteFichier.getSelectedFile().exists()) {
                    if (JOptionPane.showConfirmDialog(null, Demarrage.getTexte("confirmationFichierExistantContenu"), Demarrage.getTexte("confirmationFichierExistantTitre"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                        return null;
                    }
                } else {
                    if (!boiteFichier.getSelectedFile().getParentFile().canWrite()) {
                        afficheMessageInfoApplication("Erreur: Les droits d'écriture vous empêchent de créer ce fichier (\"" + boiteFichier.getSelectedFile().getPath() + "\").");
                        JOptionPane.showMessageDialog(null, "Les droits d'écriture vous empêchent de créer ce fichier.\nVeuillez changer les droits pour l'écrire.", "Fichier protégé", JOptionPane.ERROR_MESSAGE);

                        return null;
                    }
                }

                // Targets are compared with the inputs as path strings. Answering No starts a new
                // worker so the save dialog appears again, and this run ends.
                if (boiteFichier.getSelectedFile().getPath().equals(fichierApplicationOriginal.getPath())) {
                    if (JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(null, "Le fichier que vous voulez créer a le même nom que le fichier original, voulez-vous le remplacer?", "Noms de fichier identiques", JOptionPane.YES_NO_OPTION)) {
                        appliqueIPS(); // On ramène la boîte de fichier pour changer le nom
                        return null;
                    }
                } else if (boiteFichier.getSelectedFile().getPath().equals(fichierApplicationIPS.getPath())) {
                    if (JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(null, "Le fichier que vous voulez créer a le même nom que le fichier IPS (ce qui est quand même étrange), voulez-vous le remplacer?", "Noms de fichier identiques", JOptionPane.YES_NO_OPTION)) {
                        appliqueIPS(); // On ramène la boîte de fichier pour changer le nom
                        return null;
                    }
                }

                try {
                    // Both inputs are opened before any byte is read. If either can't be found,
                    // the run stops before the output is touched.
                    fichierApplicationLectureIPS = new FileInputStream(fichierApplicationIPS);
                    fichierApplicationLectureOriginal = new FileInputStream(fichierApplicationOriginal);
                } catch (FileNotFoundException exc) {
                    afficheMessageInfoApplication("Fichier introuvable.");
                    JOptionPane.showMessageDialog(null, "Fichier introuvable.\n" + exc.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);

                    return null;
                }

                int indiceFichierIPS = 5; // 5 caractères entêtes
                // Each file is read whole into an array sized from File.length(), cast to int. The
                // original's array is the buffer the patch is applied to, and it may be replaced
                // by a larger one below.
                byte[] octetsDuFichierOriginal = new byte[(int) fichierApplicationOriginal.length()];
                byte[] octetsDuFichierIPS = new byte[(int) fichierApplicationIPS.length()];

                try {
                    // One read call per stream fills each array, and the IPS bytes are then parsed
                    // from memory only.
                    fichierApplicationLectureIPS.read(octetsDuFichierIPS);
                    fichierApplicationLectureOriginal.read(octetsDuFichierOriginal);
                } catch (IOException exc) {
                    // An error here ends the run before the output is opened, so no file is
                    // created.
                    afficheMessageInfoApplication("Erreur de lecture ou écriture du fichier.");
                    JOptionPane.showMessageDialog(null, "Erreur de lecture ou écriture du fichier.\n" + exc.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);

                    return null;
                }

                // Le fichier créé n'est ouvert qu'après la lecture, car il peut remplacer l'un des fichiers lus
                try {
                    fichierApplicationEcritureTraduit = new FileOutputStream(boiteFichier.getSelectedFile());
                } catch (FileNotFoundException exc) {
                    // Opening the output can still fail after the checks above, for example when
                    // the target is a folder. Nothing has been written at that point.
                    afficheMessageInfoApplication("Fichier introuvable.");
                    JOptionPane.showMessageDialog(null, "Fichier introuvable.\n" + exc.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);

                    return null;
                }

                // The length test comes first, so a file shorter than 5 bytes goes to the else
                // branch instead of indexing past the array.
                if (octetsDuFichierIPS.length >= 5 && octetsDuFichierIPS[0] == 'P' && octetsDuFichierIPS[1] == 'A' && octetsDuFichierIPS[2] == 'T' && octetsDuFichierIPS[3] == 'C' && octetsDuFichierIPS[4] == 'H') {
                    afficheMessageInfoApplication(Demarrage.getTexte("debutTraitement"));

                    // Collects one log line per record and is shown once, after the loop.
                    String registre = "";
                    
                    while (indiceFichierIPS + 5 < octetsDuFichierIPS.length) { // Si fichier tronqué, on accepte ce fichier au lieu de le rejeter, et si EOF, 5 octets
                        // Adresse de modification
                        int adresseDebutModification = (octetsDuFichierIPS[indiceFichierIPS++] & 0xff) * 256 * 256 + (octetsDuFichierIPS[indiceFichierIPS++] & 0xff) * 256 + (octetsDuFichierIPS[indiceFichierIPS++] & 0xff);
                        // Nombre d'octets à modifier
                        int nombreOctets = (octetsDuFichierIPS[indiceFichierIPS++] & 0xff) * 256 + (octetsDuFichierIPS[indiceFichierIPS++] & 0xff);

                        // A length of 0 marks a run-length record: a 2-byte count follows, then
                        // one byte repeated count times. For example, 00 00 10 00 00 00 05 41
                        // fills addresses 0x10..0x14 with 0x41.
                        if (nombreOctets == 0) { // Utilisation d'octets de répétition
                            // Nombre d'octets du bloc de répétition
                            nombreOctets = (octetsDuFichierIPS[indiceFichierIPS++] & 0xff) * 256 + (octetsDuFichierIPS[indiceFichierIPS++] & 0xff);

                            // On agrandit le fichier si les octets doivent se prolonger au-delà du fichier original
                            if (adresseDebutModification + nombreOctets > octetsDuFichierOriginal.length) {
                                // The new array is zero-filled, so any byte between the old end
                                // and the record's start reads as zero. For example, a 100-byte
                                // original and a run of 5 at 98 give a 103-byte array in which
                                // 98..102 are written.
                                byte[] nouveauTab = new byte[adresseDebutModification + nombreOctets];

                                System.arraycopy(octetsDuFichierOriginal, 0, nouveauTab, 0, octetsDuFichierOriginal.length);

                                octetsDuFichierOriginal = nouveauTab;

                                // Growth is noted in the log but doesn't stop the run.
                                registre = registre + "\nLe fichier IPS souhaite écrire au-delà du fichier original. Celui-ci sera agrandi.";
                            }

                            // Reading the value byte moves the index past the whole 8-byte run
                            // record.
                            byte octet = octetsDuFichierIPS[indiceFichierIPS++];

                            // The log shows the repeated byte both as a character and in hex, next
                            // to the address and the count.
                            registre = registre + "\n" + Demarrage.getTexte("Adresse") + " " + Long.toHexString(adresseDebutModification).toUpperCase() + ": " + String.valueOf(nombreOctets) + " " + Demarrage.getTexte("octets") + " (" + Demarrage.getTexte("caractere") + " " + "\"" + (char) octet + "\" [" + Integer.toHexString(octet).toUpperCase() + "]) " + Demarrage.getTexte("modifies");

                            // The bound on the array length never cuts the run short, because the
                            // array was grown above to at least address plus count.
                            for (int i = adresseDebutModification; i < adresseDebutModification + nombreOctets && i < octetsDuFichierOriginal.length; ++i) {
                                octetsDuFichierOriginal[i] = octet;
                            }
                        } else {
                            // On agrandit le fichier si les octets se terminent au-delà du fichier original
                            if (adresseDebutModification + nombreOctets > octetsDuFichierOriginal.length) {
                                // Same growth as for runs, sized so the copy loop below stays
                                // inside the array.
                                byte[] nouveauTab = new byte[adresseDebutModification + nombreOctets];

                                System.arraycopy(octetsDuFichierOriginal, 0, nouveauTab, 0, octetsDuFichierOriginal.length);

                                octetsDuFichierOriginal = nouveauTab;

                                registre = registre + "\nLe fichier IPS souhaite écrire au-delà du fichier original. Celui-ci sera agrandi.";
                            }

                            // The log line for a data record gives only the address and the count,
                            // without the bytes themselves.
                            registre = registre + "\n" + Demarrage.getTexte("Adresse") + " " + Long.toHexString(adresseDebutModification).toUpperCase() + ": " + String.valueOf(nombreOctets) + " " + Demarrage.getTexte("octets") + " " + Demarrage.getTexte("modifies");

                            // Copies the record's data bytes one by one, moving indiceFichierIPS
                            // past them so that it ends on the next record's header.
                            for (int i = adresseDebutModification; i < adresseDebutModification + nombreOctets; ++i) {
                                octetsDuFichierOriginal[i] = octetsDuFichierIPS[indiceFichierIPS++];
                            }
                        }

                        // Mise-à-jour de la barre de progression
                        FenetrePrincipale.this.barreProgression.setValue((int) ((long) indiceFichierIPS * FenetrePrincipale.this.barreProgression.getMaximum() / octetsDuFichierIPS.length));
                    }

                    // The collected log is shown before the write, so it appears even if writing
                    // fails.
                    afficheMessageInfoApplication(registre);

                    try {
                        // Writes the whole array, grown or not, in one call to the stream opened
                        // at the save step.
                        fichierApplicationEcritureTraduit.write(octetsDuFichierOriginal);
                    } catch (IOException exc) {
                        afficheMessageInfoApplication("Erreur: Lecture du fichier original/IPS ou écriture de fichier créé impossible.");
                        JOptionPane.showMessageDialog(null, "Une erreur de lecture/écriture s'est produite.", "Erreur", JOptionPane.ERROR_MESSAGE);

                        return null;
                    }

                    // Après la dernière modification traduite, il doit y avoir trois octets. Si ce n'est pas le cas, c'est que le fichier IPS est invalide.
                    if (octetsDuFichierIPS.length - indiceFichierIPS != 3) { // Comparaison entiers
                        // Both tail checks only warn: the output has already been written and
                        // stays in place.
                        afficheMessageInfoApplication("Erreur: Fichier IPS invalide.");
                        JOptionPane.showMessageDialog(null, "Le fichier IPS est apparemment mal formé.\nIl se peut que le fichier créé ne soit pas le fichier attendu.", "Fichier IPS invalide", JOptionPane.ERROR_MESSAGE);
                    }

                    // Le fichier IPS doit se terminer par les trois octets EOF qui déclenche l'arrêt de la lecture.
                    if (octetsDuFichierIPS[octetsDuFichierIPS.length - 3] != 'E' || octetsDuFichierIPS[octetsDuFichierIPS.length - 2] != 'O' || octetsDuFichierIPS[octetsDuFichierIPS.length - 1] != 'F') { // Comparaison caractères
                        afficheMessageInfoApplication("Erreur: Fichier IPS invalide.");
                        JOptionPane.showMessageDialog(null, "Le fichier IPS est apparemment mal formé.\nIl se peut que le fichier créé ne soit pas le fichier attendu.", "Fichier IPS invalide", JOptionPane.ERROR_MESSAGE);
                    }

                    try {
                        // Closing comes after both checks. A close failure is reported as an error
                        // even though the output was written.
                        fichierApplicationLectureIPS.close();
                        fichierApplicationLectureOriginal.close();
                        fichierApplicationEcritureTraduit.close();
                    } catch (IOException exc) {
                        afficheMessageInfoApplication("Erreur: Fermeture d'un fichier impossible.");
                        JOptionPane.showMessageDialog(null, "Une erreur de lecture/écriture s'est produite mais le fichier a été correctement créé.\nIl peut cependant être recommandé de relancer Spi.", "Erreur", JOptionPane.ERROR_MESSAGE);

                        return null;
                    }

                    // Success is logged only after all three streams have closed without error.
                    afficheMessageInfoApplication(Demarrage.getTexte("creationFichierSucces"));
                } else { // Le fichier IPS n'inclut pas l'en-tête PATCH.
                    // Without the PATCH header nothing is parsed, but the three streams were
                    // already opened and the output created, so they are closed here. An
                    // IOException from these closes isn't caught and ends doInBackground, and
                    // done() still runs.
                    afficheMessageInfoApplication("Erreur: Fichier IPS non valide. Il ne comporte pas l'en-tête PATCH.");
                    JOptionPane.showMessageDialog(null, "Spi ne reconnaît pas ce fichier: \"" + fichierApplicationIPS.getPath() + "\" comme un fichier IPS.\nL'en-tête du fichier ne correspond pas.", "Fichier IPS invalide", JOptionPane.ERROR_MESSAGE);
                    fichierApplicationLectureIPS.close();
                    fichierApplicationLectureOriginal.close();
                    fichierApplicationEcritureTraduit.close();
                }
            }

            return null;
        }

        @Override
        public void done() {
            // done() runs on the event thread once doInBackground ends by any path, including the
            // early returns. autoriseInteractions re-enables each create item whose two files are
            // set.
            FenetrePrincipale.this.autoriseInteractions();
            // The bar is set to full even when the run stopped early or failed.
            FenetrePrincipale.this.barreProgression.setValue(FenetrePrincipale.this.barreProgression.getMaximum());
        }
    }

    /** Le SwingWorker gérant la création d'un fichier IPS. */
    public class CreationIpsSwingWorker extends SwingWorker<Object, Void> {
        /**
         * Builds an IPS patch on the worker thread. It runs the size and read checks and the save
         * dialog, writes the PATCH header, then compares both files byte by byte and groups the
         * differences into blocks. It writes each block through ecritBlocIps and ends with the EOF
         * tail.
         */
        @Override
        protected Object doInBackground() throws Exception {
            // Both create items stay off for the whole run and come back in done().
            FenetrePrincipale.this.interditInteractions();
            FenetrePrincipale.this.ascenseurVerticalApplication.setValue(FenetrePrincipale.this.ascenseurVerticalApplication.getMinimum());

            // The comparison walks the modified file's length and can only describe bytes changed
            // or appended, never bytes removed. A longer original is therefore refused, before the
            // log is reset.
            if (fichierCreationOriginal.length() > fichierCreationModifie.length()) {
                JOptionPane.showMessageDialog(null, "Le fichier original est plus volumineux que le fichier modifié. Le fichier IPS ne peut être créé.", "Fichiers incompatibles", JOptionPane.ERROR_MESSAGE);

                return null;
            }

            // From here on the tab's log is replaced, as on the application side.
            zoneTexteInfoCreation.setText(Demarrage.getTexte("creationFichierIPS"));

            if (!fichierCreationOriginal.canRead()) {
                afficheMessageInfoCreation("Erreur: Le fichier original (\"" + fichierCreationOriginal.getPath() + "\") est protégé en lecture.");
                JOptionPane.showMessageDialog(null, "Le fichier original est protégé en lecture.\nVeuillez changer ses droits pour le lire.", "Fichier protégé", JOptionPane.ERROR_MESSAGE);

                return null;
            }

            if (!fichierCreationModifie.canRead()) {
                afficheMessageInfoCreation("Erreur: Le fichier modifié (\"" + fichierCreationModifie.getPath() + "\") est protégé en lecture.");
                JOptionPane.showMessageDialog(null, "Le fichier modifié est protégé en lecture.\nVeuillez changer ses droits pour le lire.", "Fichier protégé", JOptionPane.ERROR_MESSAGE);

                return null;
            }

            JFileChooser boiteFichier = new JFileChooser();
            // The default name is the text before the first dot plus ".ips", in the original's
            // folder. "jeu.v1.smc" gives "jeu.ips", and a name without a dot, "jeu", also gives
            // "jeu.ips".
            String nomFichier = fichierCreationOriginal.getName();

            if (nomFichier.indexOf('.') != -1) {
                nomFichier = nomFichier.substring(0, nomFichier.indexOf('.'));
            }

            nomFichier += ".ips";

            boiteFichier.setSelectedFile(new File(fichierCreationOriginal.getParent() + File.separator + nomFichier));

            // Cancelling leaves the log and the files untouched and only returns.
            if (JFileChooser.APPROVE_OPTION == boiteFichier.showSaveDialog(null)) {
                // Same rule as when applying a patch: confirm overwriting an existing file, or
                // require a writable folder for a new one.
                if (boiteFichier.getSelectedFile().exists()) {
                    if (JOptionPane.showConfirmDialog(null, Demarrage.getTexte("confirmationFichierExistantContenu"), Demarrage.getTexte("confirmationFichierExistantTitre"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                        return null;
                    }
                } else {
                    if (!boiteFichier.getSelectedFile().getParentFile().canWrite()) {
                        afficheMessageInfoCreation("Erreur: Les droits d'écriture vous empêchent de créer ce fichier (\"" + boiteFichier.getSelectedFile().getPath() + "\").");
                        JOptionPane.showMessageDialog(null, "Les droits d'écriture vous empêchent de créer ce fichier.\nVeuillez changer les droits pour l'écrire.", "Fichier protégé", JOptionPane.ERROR_MESSAGE);

                        return null;
                    }
                }
                // Unlike the application side, the output here is opened before the inputs are
                // read. Writing over either input would empty it before the comparison, so the
                // same name is refused outright.
                if (boiteFichier.getSelectedFile().getPath().equals(fichierCreationOriginal.getPath())) {
                    // Refused without asking, unlike the application side, which offers to
                    // overwrite.
                    afficheMessageInfoCreation("Erreur: Le fichier qui doit être créé ne peut avoir le même nom que le fichier original (\"" + fichierCreationOriginal.getPath() + "\").");
                    JOptionPane.showMessageDialog(null, "Veuillez choisir un nom de fichier différent du fichier original.", "Nom de fichier incorrecte", JOptionPane.ERROR_MESSAGE);

                    return null;
                } else if (boiteFichier.getSelectedFile().getPath().equals(fichierCreationModifie.getPath())) {
                    afficheMessageInfoCreation("Erreur: Le fichier qui doit être créé ne peut avoir le même nom que le fichier modifié (\"" + fichierCreationModifie.getPath() + "\").");
                    JOptionPane.showMessageDialog(null, "Veuillez choisir un nom de fichier différent du fichier modifié.", "Nom de fichier incorrecte", JOptionPane.ERROR_MESSAGE);

                    return null;
                }

                try {
                    // All three streams open together. The output is created or emptied at this
                    // point, before anything is read.
                    fichierCreationLectureModifie = new FileInputStream(fichierCreationModifie);
                    fichierCreationLectureOriginal = new FileInputStream(fichierCreationOriginal);
                    fichierCreationEcritureIPS = new FileOutputStream(boiteFichier.getSelectedFile());
                } catch (FileNotFoundException exc) {
                    afficheMessageInfoCreation("Erreur: Lecture ou écriture d'un fichier impossible");
                    JOptionPane.showMessageDialog(null, "Une erreur inconnue s'est produite.\n" + exc.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);

                    return null;
                }

                // Logged only once all streams are open, just before the first byte is written.
                afficheMessageInfoCreation(Demarrage.getTexte("debutTraitement"));

                try {
                    // The 5-byte PATCH header goes first, so the block records written later
                    // follow it directly.
                    fichierCreationEcritureIPS.write("PATCH".getBytes());
                } catch (IOException exc) {
                    afficheMessageInfoCreation("Erreur: L'écriture a échouée.");
                    JOptionPane.showMessageDialog(null, "Une erreur inconnue s'est produite durant l'écriture.\n" + exc.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);

                    return null;
                }

                byte[] octetsOriginaux = new byte[(int) fichierCreationModifie.length()]; // Possible de synchroniser les fichiers grâce au fichier modifié étant plus long et non par le fichier original
                // Both arrays have the modified file's length. After the read, the tail of
                // octetsOriginaux beyond the original's size keeps its zero value.
                byte[] octetsModifies = new byte[(int) fichierCreationModifie.length()];

                try {
                    // One read call per stream fills each array, and the comparison then runs from
                    // memory.
                    fichierCreationLectureOriginal.read(octetsOriginaux);
                    fichierCreationLectureModifie.read(octetsModifies);
                } catch (IOException exc) {
                    afficheMessageInfoCreation("Erreur: Lecture d'un fichier impossible");
                    JOptionPane.showMessageDialog(null, "Une erreur inconnue s'est produite durant la lecture.\n" + exc.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);

                    return null;
                }

                // State of the block being built: ecritFichierIPS says a block is open,
                // adresseDebut is its first offset, octetsAEcrire is its length so far including
                // any trailing unchanged bytes, and octetsNonChanges counts those trailing
                // unchanged bytes.
                boolean ecritFichierIPS = false;
                byte octetsNonChanges = 0;
                int octetsAEcrire = 0;
                int adresseDebut = 0;
                String registre = "";

                // Gaps of up to 5 equal bytes stay inside a block. Trace: a change at 10, then
                // equal bytes at 11..15, leaves length 6 with 5 unchanged. If 16 differs, the
                // block goes on at length 7; if 16 is also equal, the block is closed at length 1.
                for (int i = 0; i < octetsOriginaux.length; ++i) {
                    if (octetsOriginaux[i] == octetsModifies[i] && i < fichierCreationOriginal.length()) { // Le fichier original ne doit pas être dépassé : il y a une erreur sinon et posera problème dès qu'il y a une modification suite à un tel octet, la taille peut se voir de plus considérablement plus grande (jusqu'à taille fichier modifié).
                        // Equal bytes outside an open block need nothing written and are skipped.
                        // Bytes at or past the original's length never take this branch, even when
                        // equal, so an appended part is always written.
                        if (ecritFichierIPS) {
                            if (octetsNonChanges > 4) { // 4, d'après le calcul, c'est l'octet avant lequel il n'est plus rentable de garder les octets non changés entre 2 blocs. 5, c'est l'espace de caractères pour écrire un bloc-segment.
                                // Drops the 5 trailing unchanged bytes so the block ends on its
                                // last changed byte. It is at least 1 byte long, because it opened
                                // on a change.
                                octetsAEcrire -= 5;

                                byte[] octets = new byte[octetsAEcrire];

                                // The block's data comes from the modified file, starting at the
                                // block's first offset.
                                System.arraycopy(octetsModifies, adresseDebut, octets, 0, octetsAEcrire);

                                // A failed write has already been logged and shown inside
                                // ecritBlocIps, so the run only stops here.
                                if (!ecritBlocIps(adresseDebut, octets)) {
                                    return null;
                                }

                                registre = registre + "\n" + Demarrage.getTexte("Adresse") + " " + Long.toHexString(adresseDebut).toUpperCase() + ": " + String.valueOf(octets.length) + " " + Demarrage.getTexte("octets") + " " + Demarrage.getTexte("ecrits");

                                // Closing the block lets the next changed byte open a new one at
                                // its own offset.
                                ecritFichierIPS = false;
                                octetsNonChanges = 0;

                                // Mise-à-jour de la barre de progression
                                FenetrePrincipale.this.barreProgression.setValue((int) ((long) i * FenetrePrincipale.this.barreProgression.getMaximum() / octetsOriginaux.length));
                            } else {
                                // An equal byte inside a block is kept for now. It is dropped only
                                // if the run of equal bytes reaches the limit above.
                                ++octetsAEcrire;
                                ++octetsNonChanges;
                            }
                        }

                        continue;
                    }

                    // Any changed byte resets the gap count, so the equal bytes before it become a
                    // lasting part of the block.
                    octetsNonChanges = 0;

                    if (!ecritFichierIPS) { // Initialisation d'une écriture de fichier IPS
                        octetsAEcrire = 1;
                        ecritFichierIPS = true;
                        // A block starts at the first changed byte, with length 1.
                        adresseDebut = i;
                    } else { // Poursuite de l'écriture
                        ++octetsAEcrire;
                    }
                }

                // The log of closed blocks is shown before the last block, which is reported on
                // its own line below.
                afficheMessageInfoCreation(registre);

                // The block still open at the end is written as it is, including up to 5 trailing
                // unchanged bytes, since no later byte came to close it.
                if (ecritFichierIPS) {
                    byte[] octets = new byte[octetsAEcrire];

                    System.arraycopy(octetsModifies, adresseDebut, octets, 0, octetsAEcrire);

                    if (!ecritBlocIps(adresseDebut, octets)) {
                        return null;
                    }

                    // The last block's log line is appended directly, after the collected log
                    // shown above.
                    afficheMessageInfoCreation(Demarrage.getTexte("Adresse") + " " + Long.toHexString(adresseDebut).toUpperCase() + ": " + String.valueOf(octets.length) + " " + Demarrage.getTexte("octets") + " " + Demarrage.getTexte("ecrits"));
                }

                try {
                    // The EOF tail marks the end of the records. A failure to write it is ignored,
                    // and the run goes on to close the streams.
                    fichierCreationEcritureIPS.write("EOF".getBytes());
                } catch (IOException exc) {
                }

                try {
                    // A close failure is reported as an error even though all records were
                    // written.
                    fichierCreationLectureModifie.close();
                    fichierCreationLectureOriginal.close();
                    fichierCreationEcritureIPS.close();
                } catch (IOException exc) {
                    afficheMessageInfoCreation("Erreur: Fermeture d'un fichier impossible.");
                    JOptionPane.showMessageDialog(null, "Une erreur de lecture/écriture s'est produite mais le fichier a été correctement créé.\nIl peut cependant être recommandé de relancer Spi.", "Erreur", JOptionPane.ERROR_MESSAGE);

                    return null;
                }

                // Success is logged only after all three streams have closed.
                afficheMessageInfoCreation(Demarrage.getTexte("creationFichierSucces"));
            }

            return null;
        }

        @Override
        public void done() {
            // Same end step as the application worker: the items are re-enabled according to the
            // chosen files, and the bar is set to full.
            FenetrePrincipale.this.autoriseInteractions();
            FenetrePrincipale.this.barreProgression.setValue(FenetrePrincipale.this.barreProgression.getMaximum());
        }
    }

    /**
     * Folder where the file choosers open. It is the user's home until ouvreConfiguration loads a
     * saved folder, then the parent of each file picked. quitteProgramme saves it as preference
     * dossierParDefaut.
     */
    File dossierDefaut = new File(System.getProperty("user.home"));

    /**
     * Files of the application tab. Each is null until picked and is set back to null when an
     * unreadable file is chosen. autoriseInteractions enables the apply item only when both are
     * set.
     */
    File fichierApplicationOriginal;

    File fichierApplicationIPS;

    /**
     * Files of the creation tab, handled the same way by their own open methods and by
     * autoriseInteractions.
     */
    File fichierCreationOriginal;

    File fichierCreationModifie;

    /**
     * Streams opened inside the workers for one run. ecritBlocIps writes through
     * fichierCreationEcritureIPS, so that stream must be open before any block is written.
     */
    FileInputStream fichierApplicationLectureIPS;

    FileInputStream fichierApplicationLectureOriginal;

    FileInputStream fichierCreationLectureModifie;

    FileInputStream fichierCreationLectureOriginal;

    FileOutputStream fichierApplicationEcritureTraduit;

    FileOutputStream fichierCreationEcritureIPS;

    /**
     * Path and size labels, filled by the open methods when a file is picked.
     */
    private JLabel labelFichierApplicationOriginalAdresse;

    private JLabel labelFichierApplicationOriginalTaille;

    private JLabel labelFichierApplicationIPSAdresse;

    private JLabel labelFichierApplicationIPSTaille;

    private JLabel labelFichierCreationOriginalAdresse;

    private JLabel labelFichierCreationOriginalTaille;

    private JLabel labelFichierCreationModifieAdresse;

    private JLabel labelFichierCreationModifieTaille;

    /**
     * Create item of each tab, disabled at start and while a worker runs, and enabled once both
     * files of its tab are set.
     */
    private JMenuItem menuApplicationCreation;

    private JMenuItem menuCreationCreation;

    /**
     * Vertical scroll bars of the two log panes, moved to the bottom after each appended message
     * and to the top when a run starts.
     */
    JScrollBar ascenseurVerticalApplication;

    JScrollBar ascenseurVerticalCreation;

    /**
     * Tab 0 is the application tab and tab 1 the creation tab; menuSelected relies on this order.
     */
    JTabbedPane onglets;

    JTextPane zoneTexteInfoApplication;

    JTextPane zoneTexteInfoCreation;

    /**
     * A new worker is created for each run, since a SwingWorker instance can be executed only
     * once.
     */
    private ApplicationIpsSwingWorker modificationIpsSwingWorker;

    private CreationIpsSwingWorker creationIpsSwingWorker;

    /**
     * Shared by both tabs, with the range 0..10000 set in initialiseFenetre. The workers scale
     * their progress to its maximum.
     */
    private JProgressBar barreProgression;

    /** Construit la fenêtre de l'application. */
    public FenetrePrincipale() {
        super("Spi");

        // Closing the window goes through quitteProgramme, so the default folder is saved before
        // exit.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                quitteProgramme();
            }
        });

        this.setSize(610, 340);
        // Centres the window. For example, on a 1920x1080 screen, x = (1920-610)/2 = 655 and y =
        // (1080-340)/2 = 370.
        this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - this.getSize().width) / 2, (Toolkit.getDefaultToolkit().getScreenSize().height - this.getSize().height) / 2);
        // Fixed size, since the panels place their children with absolute bounds.
        this.setResizable(false);

        // The configuration is loaded before the widgets are built, so the language table is
        // handed to Demarrage before creeMenu and initialiseFenetre ask for texts.
        ouvreConfiguration();

        initialiseFenetre();
    }

    /** Initialise la fenêtre de l'application. */
    private void initialiseFenetre() {
        JPanel panelCreation;
        JPanel panelApplication;
        JLabel labelFichierApplicationOriginal;
        JLabel labelFichierApplicationIPS;
        JLabel labelFichierCreationOriginal;
        JLabel labelFichierCreationModifie;
        JScrollPane ascenseursApplication;
        JScrollPane ascenseursCreation;

        this.setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/icones/spi.png")));
        this.setLayout(new BorderLayout());
        // The menu is built first; it creates the create items that the open methods and the
        // workers use.
        creeMenu();

        // Both panels use a null layout, so every child below is placed by setBounds in pixel
        // coordinates.
        panelCreation = new JPanel(null);
        panelCreation.setBackground(new Color(255, 255, 255));
        panelApplication = new JPanel(null);
        panelApplication.setBackground(new Color(255, 255, 255));

        onglets = new JTabbedPane(JTabbedPane.TOP);
        onglets.setBackground(new Color(255, 255, 255));
        // Tab order must stay application, then creation, to match the indexes used in
        // menuSelected.
        onglets.addTab(Demarrage.getTexte("application"), panelApplication);
        onglets.addTab(Demarrage.getTexte("creation"), panelCreation);
        this.add(onglets, BorderLayout.CENTER);

        // The maximum of 10000 gives a fine step; the workers compute each value as a share times
        // getMaximum().
        barreProgression = new JProgressBar(JProgressBar.HORIZONTAL, 0, 10000);
        this.add(barreProgression, BorderLayout.SOUTH);

        labelFichierApplicationOriginal = new JLabel(Demarrage.getTexte("fichierOriginal") + Demarrage.getTexte("DEUX_POINTS"));
        labelFichierApplicationOriginal.setBounds(5, 5, 200, 20);
        labelFichierApplicationOriginal.setForeground(new Color(0, 0, 255));
        panelApplication.add(labelFichierApplicationOriginal);

        labelFichierApplicationOriginalAdresse = new JLabel("");
        labelFichierApplicationOriginalAdresse.setBounds(15, 30, 560, 20);
        panelApplication.add(labelFichierApplicationOriginalAdresse);

        labelFichierApplicationOriginalTaille = new JLabel("");
        labelFichierApplicationOriginalTaille.setBounds(15, 55, 560, 20);
        panelApplication.add(labelFichierApplicationOriginalTaille);

        labelFichierApplicationIPS = new JLabel(Demarrage.getTexte("fichierIPS") + Demarrage.getTexte("DEUX_POINTS"));
        labelFichierApplicationIPS.setForeground(new Color(255, 130, 0));
        labelFichierApplicationIPS.setBounds(5, 85, 200, 20);
        panelApplication.add(labelFichierApplicationIPS);

        labelFichierApplicationIPSAdresse = new JLabel("");
        labelFichierApplicationIPSAdresse.setBounds(15, 110, 560, 20);
        panelApplication.add(labelFichierApplicationIPSAdresse);

        labelFichierApplicationIPSTaille = new JLabel("");
        labelFichierApplicationIPSTaille.setBounds(15, 135, 560, 20);
        panelApplication.add(labelFichierApplicationIPSTaille);

        zoneTexteInfoApplication = new JTextPane();
        zoneTexteInfoApplication.setEditable(false);
        zoneTexteInfoApplication.setText(Demarrage.getTexte("bienvenue") + " (c) Auteur ( http://www.auteur.example/ )\n");
        ascenseursApplication = new JScrollPane();
        ascenseursApplication.setViewportView(zoneTexteInfoApplication);
        ascenseursApplication.setBounds(15, 160, 570, 80);
        // Kept so that afficheMessageInfoApplication can scroll the log to its end.
        ascenseurVerticalApplication = ascenseursApplication.getVerticalScrollBar();
        panelApplication.add(ascenseursApplication);

        labelFichierCreationOriginal = new JLabel(Demarrage.getTexte("fichierOriginal") + Demarrage.getTexte("DEUX_POINTS"));
        labelFichierCreationOriginal.setBounds(5, 5, 200, 20);
        labelFichierCreationOriginal.setForeground(new Color(0, 0, 255));
        panelCreation.add(labelFichierCreationOriginal);

        labelFichierCreationOriginalAdresse = new JLabel("");
        labelFichierCreationOriginalAdresse.setBounds(15, 30, 560, 20);
        panelCreation.add(labelFichierCreationOriginalAdresse);

        labelFichierCreationOriginalTaille = new JLabel("");
        labelFichierCreationOriginalTaille.setBounds(15, 55, 560, 20);
        panelCreation.add(labelFichierCreationOriginalTaille);

        labelFichierCreationModifie = new JLabel(Demarrage.getTexte("fichierModifie") + Demarrage.getTexte("DEUX_POINTS"));
        labelFichierCreationModifie.setBounds(5, 85, 200, 20);
        labelFichierCreationModifie.setForeground(new Color(180, 0, 255));
        panelCreation.add(labelFichierCreationModifie);

        labelFichierCreationModifieAdresse = new JLabel("");
        labelFichierCreationModifieAdresse.setBounds(15, 110, 560, 20);
        panelCreation.add(labelFichierCreationModifieAdresse);

        labelFichierCreationModifieTaille = new JLabel("");
        labelFichierCreationModifieTaille.setBounds(15, 135, 560, 20);
        panelCreation.add(labelFichierCreationModifieTaille);

        zoneTexteInfoCreation = new JTextPane();
        zoneTexteInfoCreation.setEditable(false);
        // Copies the welcome text, so the application pane must be filled first.
        zoneTexteInfoCreation.setText(zoneTexteInfoApplication.getText());
        ascenseursCreation = new JScrollPane();
        ascenseursCreation.setViewportView(zoneTexteInfoCreation);
        ascenseursCreation.setBounds(15, 160, 570, 80);
        ascenseurVerticalCreation = ascenseursCreation.getVerticalScrollBar();
        panelCreation.add(ascenseursCreation);
    }

    /** Quitte le programme. */
    private void quitteProgramme() {
        // Saves the last used folder, then ends the JVM.
        Demarrage.setPreference("dossierParDefaut", this.dossierDefaut.getAbsolutePath());
        System.exit(0);
    }

    /** Charge le fichier de langage depuis /langages/ et le dossier par défaut enregistré dans les préférences. */
    private void ouvreConfiguration() {
        Properties langages = new Properties();

        try {
            // The resource name comes from the saved language code; for example, fr gives
            // /langages/fr.properties. On a read error the message is shown and Demarrage receives
            // the table as it stands, possibly empty.
            langages.load(this.getClass().getResourceAsStream("/langages/" + Demarrage.getLangage() + ".properties"));
        } catch (IOException exc) {
            Demarrage.afficheMessage("Ouverture du fichier de langage impossible", exc);
        }

        Demarrage.setLangage(langages);

        // The saved path comes from preference dossierParDefaut, which quitteProgramme writes.
        File dossier = new File(Demarrage.getPreference("dossierParDefaut"));

        // A saved folder is used only if it still exists, is a directory and is writable.
        // Otherwise dossierDefaut keeps its initial value, the user's home folder.
        if (dossier.exists() && dossier.isDirectory() && dossier.canWrite()) {
            this.dossierDefaut = dossier;
        }
    }

    /** Crée le menu. */
    private void creeMenu() {
        JMenuBar menu = new JMenuBar();
        JMenu menuSpi = new JMenu("Spi");
        JMenu menuSpiLangage = new JMenu(Demarrage.getTexte("langage"));
        JMenuItem menuSpiLangageFr;
        JMenuItem menuSpiLangageEn;
        JMenuItem menuSpiLangageEs;
        JMenuItem menuSpiFermeture;
        JMenu menuApplication = new JMenu(Demarrage.getTexte("application"));
        JMenuItem menuApplicationFichierOriginal;
        JMenuItem menuApplicationFichierIPS;
        JMenuItem menuCreationFichierOriginal;
        JMenuItem menuCreationFichierModifie;
        JMenu menuCreation;
        JMenu menuInformations;
        JMenuItem menuInformationsFAQ;
        JMenuItem menuInformationsPropos;

        // The language menu shows the current language's flag, and each language item is disabled
        // when it is already the current one.
        menuSpiLangage.setIcon(new ImageIcon(this.getClass().getResource("/langages/" + Demarrage.getLangage() + ".png")));
        menuSpiLangageFr = new JMenuItem("Français", new ImageIcon(this.getClass().getResource("/langages/fr.png")));
        // Each item's name is the key that actionPerformed dispatches on, so the names here and
        // there must match exactly.
        menuSpiLangageFr.setName("changeLangageFr");
        menuSpiLangageFr.setEnabled(!Demarrage.getLangage().equals(Demarrage.LANGAGE_FRANCAIS));
        menuSpiLangageFr.addActionListener(this);
        menuSpiLangage.add(menuSpiLangageFr);
        menuSpiLangageEn = new JMenuItem("Anglais", new ImageIcon(this.getClass().getResource("/langages/en.png")));
        menuSpiLangageEn.setName("changeLangageEn");
        menuSpiLangageEn.setEnabled(!Demarrage.getLangage().equals(Demarrage.LANGAGE_ANGLAIS));
        menuSpiLangageEn.addActionListener(this);
        menuSpiLangage.add(menuSpiLangageEn);
        menuSpiLangageEs = new JMenuItem("Espagnol", new ImageIcon(this.getClass().getResource("/langages/es.png")));
        menuSpiLangageEs.setName("changeLangageEs");
        menuSpiLangageEs.setEnabled(!Demarrage.getLangage().equals(Demarrage.LANGAGE_ESPAGNOL));
        menuSpiLangageEs.addActionListener(this);
        menuSpiLangage.add(menuSpiLangageEs);
        menuSpi.add(menuSpiLangage);
        menuSpi.addSeparator();
        menuSpiFermeture = new JMenuItem(Demarrage.getTexte("label.quitter"), new ImageIcon(this.getClass().getResource("/images/icones/fermeture.png")));
        menuSpiFermeture.setName("quitte");
        // Alt+F4 triggers the quit item, which saves the folder just as closing the window does.
        menuSpiFermeture.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK));
        menuSpiFermeture.addActionListener(this);
        menuSpi.add(menuSpiFermeture);
        menu.add(menuSpi);

        menuApplication.setName("menuApplication");
        // Opening this menu switches to tab 0 through menuSelected.
        menuApplication.addMenuListener(this);
        menuApplicationFichierOriginal = new JMenuItem(Demarrage.getTexte("ouvertureFichierOriginal"), new ImageIcon(this.getClass().getResource("/images/icones/dossier_original.png")));
        menuApplicationFichierOriginal.setName("ouvreFichierOriginalPourApplication");
        menuApplicationFichierOriginal.addActionListener(this);
        menuApplication.add(menuApplicationFichierOriginal);
        menuApplicationFichierIPS = new JMenuItem(Demarrage.getTexte("ouvertureFichierIPS"), new ImageIcon(this.getClass().getResource("/images/icones/dossier_ips.png")));
        menuApplicationFichierIPS.setName("ouvreFichierIpsPourApplication");
        menuApplicationFichierIPS.addActionListener(this);
        menuApplication.add(menuApplicationFichierIPS);
        menuApplication.addSeparator();
        menuApplicationCreation = new JMenuItem(Demarrage.getTexte("creationNouveauFichier"), new ImageIcon(this.getClass().getResource("/images/icones/enregistrement.png")));
        menuApplicationCreation.setName("appliqueIps");
        // Disabled until both files of the tab are picked.
        menuApplicationCreation.setEnabled(false);
        menuApplicationCreation.addActionListener(this);
        menuApplication.add(menuApplicationCreation);
        menu.add(menuApplication);

        menuCreation = new JMenu(Demarrage.getTexte("creation"));
        menuCreation.setName("menuCreation");
        menuCreation.addMenuListener(this);
        menuCreationFichierOriginal = new JMenuItem(Demarrage.getTexte("ouvertureFichierOriginal"), new ImageIcon(this.getClass().getResource("/images/icones/dossier_original.png")));
        // This item opens the creation tab's original file; actionPerformed maps its name to
        // ouvreFichierCreationOriginal.
        menuCreationFichierOriginal.setName("ouvreFichierIpsPourCreation");
        menuCreationFichierOriginal.addActionListener(this);
        menuCreation.add(menuCreationFichierOriginal);
        menuCreationFichierModifie = new JMenuItem(Demarrage.getTexte("ouvertureFichierModifie"), new ImageIcon(this.getClass().getResource("/images/icones/dossier_modifie.png")));
        menuCreationFichierModifie.setName("ouvreFichierModifiePourCreation");
        menuCreationFichierModifie.addActionListener(this);
        menuCreation.add(menuCreationFichierModifie);
        menuCreation.addSeparator();
        menuCreationCreation = new JMenuItem(Demarrage.getTexte("creationFichierIPS"), new ImageIcon(this.getClass().getResource("/images/icones/enregistrement.png")));
        menuCreationCreation.setName("creeIps");
        menuCreationCreation.setEnabled(false);
        menuCreationCreation.addActionListener(this);
        menuCreation.add(menuCreationCreation);
        menu.add(menuCreation);

        menuInformations = new JMenu("Informations");
        menuInformationsFAQ = new JMenuItem(Demarrage.getTexte("faq"), new ImageIcon(this.getClass().getResource("/images/icones/faq.png")));
        menuInformationsFAQ.setName("afficheFaq");
        menuInformationsFAQ.addActionListener(this);
        menuInformations.add(menuInformationsFAQ);
        menuInformationsPropos = new JMenuItem(Demarrage.getTexte("propos"), new ImageIcon(this.getClass().getResource("/images/icones/propos.png")));
        menuInformationsPropos.setName("affichePropos");
        menuInformationsPropos.addActionListener(this);
        menuInformations.add(menuInformationsPropos);
        menu.add(menuInformations);

        setJMenuBar(menu);
    }

    /** Interdit la modification de fichiers. */
    private void interditInteractions() {
        // Called at the start of each worker run, so that no create item can start a second run in
        // the meantime.
        menuApplicationCreation.setEnabled(false);
        menuCreationCreation.setEnabled(false);
    }

    /** Autorise la modification de fichiers. */
    private void autoriseInteractions() {
        // Each item depends only on its own tab's files being non-null. Existence isn't checked
        // here, unlike in the open methods.
        menuApplicationCreation.setEnabled(fichierApplicationOriginal != null && fichierApplicationIPS != null);
        menuCreationCreation.setEnabled(fichierCreationOriginal != null && fichierCreationModifie != null);
    }

    /** Affiche la FAQ. */
    private void ouvreFenetreFaq() {
        // Opens the FAQ page for the current language; for example, code fr gives
        // /langages/faq_fr.html.
        FenetreDocument fenetre = new FenetreDocument(this.getClass().getResource("/langages/faq_" + Demarrage.getLangage() + ".html"));
        fenetre.setVisible(true);
    }

    /** Affiche la fenêtre "À propos...". */
    private void ouvreFenetreApropos() {
        FenetreDocument fenetre = new FenetreDocument(this.getClass().getResource("/langages/propos_" + Demarrage.getLangage() + ".html"));
        fenetre.setVisible(true);
    }

    /**
     * Modifie le langage de l'application.
     * @param langue Le code du langage (fr, en, es, ...).
     */
    private void changeLangage(String langue) {
        // Yes saves the language, launches java -jar Spi.jar and exits. No saves it for the next
        // start. Cancel, or closing the dialog, changes nothing.
        switch (JOptionPane.showConfirmDialog(this, Demarrage.getTexte("texte.confirmationModificationApresRedemarrage") + "\n\n" + Demarrage.getTexte("question.redemarrer"), Demarrage.getTexte("label.confirmationModifications"), JOptionPane.YES_NO_CANCEL_OPTION)) {
            case JOptionPane.YES_OPTION:
                Demarrage.setPreference("langage", langue);
                try {
                    // If the launch throws, the exception is ignored and the window stays open in
                    // the old language, with the new one already saved.
                    Runtime.getRuntime().exec("java -jar Spi.jar");
                    System.exit(0);
                } catch (IOException exc) {
                }
                break;

            case JOptionPane.NO_OPTION:
                Demarrage.setPreference("langage", langue);
                break;
        }
    }

    /**
     * Affiche le message dans la zone de registre de l'onglet "Application".
     * @param message Le message à afficher.
     */
    private void afficheMessageInfoApplication(String message) {
        // Appends on a new line by rewriting the whole text, then scrolls to the end so the newest
        // message is visible.
        zoneTexteInfoApplication.setText(zoneTexteInfoApplication.getText() + "\n" + message);
        ascenseurVerticalApplication.setValue(ascenseurVerticalApplication.getMaximum());
    }

    /**
     * Affiche le message dans la zone de registre de l'onglet "Création".
     * @param message Le message à afficher.
     */
    private void afficheMessageInfoCreation(String message) {
        // Same as afficheMessageInfoApplication, for the creation tab's pane.
        zoneTexteInfoCreation.setText(zoneTexteInfoCreation.getText() + "\n" + message);
        ascenseurVerticalCreation.setValue(ascenseurVerticalCreation.getMaximum());
    }

    /**
     * Convertit la taille d'un fichier en octets, Ko ou Mo.
     * @param fichier Le fichier dont la taille doit être renvoyée.
     * @return La taille du fichier.
     */
    private String donneTaille(File fichier) {
        long taille = fichier.length();
        String ch = String.valueOf(taille) + " " + Demarrage.getTexte("octets");

        // Units use integer division in steps of 1024, with the exact byte count kept in
        // parentheses. 1536 gives 1, the ko text and then the count; 2097151 gives 1 in Mo, since
        // 2097151/1024/1024 = 1.
        if (taille >= 1048576) {
            return String.valueOf(taille / 1024 / 1024) + " " + Demarrage.getTexte("mo") + " (" + ch + ")";
        } else if (taille >= 1024) {
            return String.valueOf(taille / 1024) + " " + Demarrage.getTexte("ko") + " (" + ch + ")";
        } else {
            return ch;
        }
    }

    /** Ouvre le premier fichier de l'application : le fichier original. */
    private void ouvreFichierApplicationOriginal() {
        // Opens in dossierDefaut. On a readable pick it stores the File, moves the default folder
        // to its parent, fills the labels, and enables the apply item if the IPS file is also set
        // and still exists.
        JFileChooser fenetreChoixFichier = new JFileChooser(this.dossierDefaut);
        fenetreChoixFichier.setDialogTitle(Demarrage.getTexte("ouvertureFichierOriginal"));

        if (JFileChooser.APPROVE_OPTION == fenetreChoixFichier.showOpenDialog(this)) {
            if (fenetreChoixFichier.getSelectedFile().canRead()) {
                this.fichierApplicationOriginal = new File(fenetreChoixFichier.getSelectedFile().getPath());
                this.dossierDefaut = new File(this.fichierApplicationOriginal.getParent());
                this.labelFichierApplicationOriginalAdresse.setText(this.fichierApplicationOriginal.getPath());
                this.labelFichierApplicationOriginalTaille.setText(donneTaille(this.fichierApplicationOriginal));

                if (!this.menuApplicationCreation.isEnabled() && this.fichierApplicationIPS != null && this.fichierApplicationIPS.exists()) {
                    this.menuApplicationCreation.setEnabled(true);
                }
            } else {
                JOptionPane.showMessageDialog(this, "Ce fichier est protégé en lecture.\nVeuillez changer ses droits pour le lire.", "Fichier protégé", JOptionPane.ERROR_MESSAGE);
                // An unreadable pick clears the field but leaves the labels and the create item as
                // they were.
                this.fichierApplicationOriginal = null;
            }
        }
    }

    /** Ouvre le second fichier de l'application : le fichier IPS. */
    private void ouvreFichierApplicationIPS() {
        // Same steps as for the original file, plus a warning for a missing .ips extension that
        // doesn't reject the file.
        JFileChooser fenetreChoixFichier = new JFileChooser(this.dossierDefaut);
        fenetreChoixFichier.setDialogTitle(Demarrage.getTexte("ouvertureFichierIPS"));

        if (JFileChooser.APPROVE_OPTION == fenetreChoixFichier.showOpenDialog(this)) {
            if (fenetreChoixFichier.getSelectedFile().canRead()) {
                this.fichierApplicationIPS = new File(fenetreChoixFichier.getSelectedFile().getPath());
                this.dossierDefaut = new File(this.fichierApplicationIPS.getParent());
                this.labelFichierApplicationIPSAdresse.setText(this.fichierApplicationIPS.getPath());
                this.labelFichierApplicationIPSTaille.setText(donneTaille(this.fichierApplicationIPS));

                // The check ignores case, so name.IPS and name.ips both pass.
                if (!this.fichierApplicationIPS.getName().toUpperCase().endsWith(".IPS")) {
                    JOptionPane.showMessageDialog(this, "Le fichier choisi n'a pas l'extension IPS.\nIl est possible que ce fichier soit incompatible.", "Extension incorrecte", JOptionPane.WARNING_MESSAGE);
                }
                if (!this.menuApplicationCreation.isEnabled() && this.fichierApplicationOriginal != null && this.fichierApplicationOriginal.exists()) {
                    this.menuApplicationCreation.setEnabled(true);
                }
            } else {
                JOptionPane.showMessageDialog(this, "Ce fichier est protégé en lecture.\nVeuillez changer ses droits pour le lire.", "Fichier protégé", JOptionPane.ERROR_MESSAGE);
                this.fichierApplicationIPS = null;
            }
        }
    }

    /** Ouvre le premier fichier de la création : le fichier original. */
    private void ouvreFichierCreationOriginal() {
        // Same steps as ouvreFichierApplicationOriginal, for the creation tab and its create item.
        JFileChooser fenetreChoixFichier = new JFileChooser(this.dossierDefaut);
        fenetreChoixFichier.setDialogTitle(Demarrage.getTexte("ouvertureFichierOriginal"));

        if (JFileChooser.APPROVE_OPTION == fenetreChoixFichier.showOpenDialog(this)) {
            if (fenetreChoixFichier.getSelectedFile().canRead()) {
                this.fichierCreationOriginal = new File(fenetreChoixFichier.getSelectedFile().getPath());
                this.dossierDefaut = new File(this.fichierCreationOriginal.getParent());
                this.labelFichierCreationOriginalAdresse.setText(this.fichierCreationOriginal.getPath());
                this.labelFichierCreationOriginalTaille.setText(donneTaille(this.fichierCreationOriginal));

                if (!this.menuCreationCreation.isEnabled() && this.fichierCreationModifie != null && this.fichierCreationModifie.exists()) {
                    this.menuCreationCreation.setEnabled(true);
                }
            } else {
                JOptionPane.showMessageDialog(this, "Ce fichier est protégé en lecture.\nVeuillez changer ses droits pour le lire.", "Fichier protégé", JOptionPane.ERROR_MESSAGE);
                this.fichierCreationOriginal = null;
            }
        }
    }

    /** Ouvre le second fichier de la création : le fichier modifié. */
    private void ouvreFichierCreationModifie() {
        // Same steps again for the modified file; the create item needs the original to be set and
        // still exist.
        JFileChooser fenetreChoixFichier = new JFileChooser(this.dossierDefaut);
        fenetreChoixFichier.setDialogTitle(Demarrage.getTexte("ouvertureFichierModifie"));

        if (JFileChooser.APPROVE_OPTION == fenetreChoixFichier.showOpenDialog(this)) {
            if (fenetreChoixFichier.getSelectedFile().canRead()) {
                this.fichierCreationModifie = new File(fenetreChoixFichier.getSelectedFile().getPath());
                this.dossierDefaut = new File(this.fichierCreationModifie.getParent());
                this.labelFichierCreationModifieAdresse.setText(this.fichierCreationModifie.getPath());
                this.labelFichierCreationModifieTaille.setText(donneTaille(this.fichierCreationModifie));

                if (!this.menuCreationCreation.isEnabled() && this.fichierCreationOriginal != null && this.fichierCreationOriginal.exists()) {
                    this.menuCreationCreation.setEnabled(true);
                }
            } else {
                JOptionPane.showMessageDialog(this, "Ce fichier est protégé en lecture.\nVeuillez changer ses droits pour le lire.", "Fichier protégé", JOptionPane.ERROR_MESSAGE);
                this.fichierCreationModifie = null;
            }
        }
    }

    /** Applique le patch IPS au fichier original. */
    private void appliqueIPS() {
        // A fresh worker is created each time. execute() returns at once, and the work runs on a
        // background thread.
        modificationIpsSwingWorker = new ApplicationIpsSwingWorker();
        modificationIpsSwingWorker.execute();
    }

    /** Créé le fichier IPS correspondant aux fichiers original et modifié. */
    private void creeIPS() {
        creationIpsSwingWorker = new CreationIpsSwingWorker();
        creationIpsSwingWorker.execute();
    }

    /**
     * Ecrit une modification dans le fichier IPS.
     * @param adresse Le numéro d'octet sur lequel la modification doit commencer.
     * @param octets Les octets.
     * @return Vrai si l'écriture s'est bien effectuée, faux sinon.
     */
    private boolean ecritBlocIps(int adresse, byte[] octets) {
        // Un bloc IPS compte au plus 65535 octets : les octets suivants sont écrits en blocs successifs.
        if (octets.length > 65535) {
            // Longer data is split: 70000 bytes at address A become 65535 bytes at A and 4465
            // bytes at A + 65535. Each piece is non-empty, so no record gets length 0, which
            // readers take as a run-length record.
            return ecritBlocIps(adresse, Arrays.copyOf(octets, 65535)) && ecritBlocIps(adresse + 65535, Arrays.copyOfRange(octets, 65535, octets.length));
        }

        // The address is written as 3 big-endian bytes. 70000 gives adresse3 = 112 (0x70),
        // adresse2 = 273 % 256 = 17 (0x11) and adresse1 = 1, written as 01 11 70.
        int adresse3 = adresse % 256;
        int adresse2 = ((adresse - adresse3) / 256) % 256;
        int adresse1 = (adresse - adresse3 - adresse2 * 256) / 65536;
        // The length, at most 65535 here, is split into two big-endian bytes. Example: 300 gives
        // 01 2C.
        int longueur2 = octets.length % 256;
        int longueur1 = ((octets.length - longueur2) / 256) % 256;

        try {
            // A 5-byte header, then the data, which is the layout the application worker parses.
            this.fichierCreationEcritureIPS.write(new byte[] { (byte) (adresse1 & 0xff), (byte) (adresse2 & 0xff), (byte) (adresse3 & 0xff), (byte) (longueur1 & 0xff), (byte) (longueur2 & 0xff) });
            this.fichierCreationEcritureIPS.write(octets, 0, octets.length);

            return true;
        } catch (IOException exc) {
            // On failure the error is logged and shown here; callers stop only on the false
            // result.
            afficheMessageInfoCreation("Erreur: Ecriture du fichier impossible");
            JOptionPane.showMessageDialog(this, "Une erreur inconnue s'est produite durant l'écriture.\n" + exc.getMessage(), "Erreur", JOptionPane.ERROR_MESSAGE);

            return false;
        }
    }

    /** @see ActionListener */
    public void actionPerformed(ActionEvent e) {
        // Dispatches on the component name set in creeMenu. Events from other sources, or with
        // unknown names, do nothing.
        if (e.getSource() instanceof JMenuItem) {
            JMenuItem menuItem = (JMenuItem) e.getSource();

            if (menuItem.getName().equals("changeLangageFr")) {
                changeLangage(Demarrage.LANGAGE_FRANCAIS);
            } else if (menuItem.getName().equals("changeLangageEn")) {
                changeLangage(Demarrage.LANGAGE_ANGLAIS);
            } else if (menuItem.getName().equals("changeLangageEs")) {
                changeLangage(Demarrage.LANGAGE_ESPAGNOL);
            } else if (menuItem.getName().equals("quitte")) {
                quitteProgramme();
            } else if (menuItem.getName().equals("ouvreFichierOriginalPourApplication")) {
                ouvreFichierApplicationOriginal();
            } else if (menuItem.getName().equals("ouvreFichierIpsPourApplication")) {
                ouvreFichierApplicationIPS();
            } else if (menuItem.getName().equals("appliqueIps")) {
                appliqueIPS();
            } else if (menuItem.getName().equals("ouvreFichierIpsPourCreation")) {
                ouvreFichierCreationOriginal();
            } else if (menuItem.getName().equals("ouvreFichierModifiePourCreation")) {
                ouvreFichierCreationModifie();
            } else if (menuItem.getName().equals("creeIps")) {
                creeIPS();
            } else if (menuItem.getName().equals("afficheFaq")) {
                ouvreFenetreFaq();
            } else if (menuItem.getName().equals("affichePropos")) {
                ouvreFenetreApropos();
            }
        }
    }

    /** @see MenuListener */
    public void menuSelected(MenuEvent e) {
        // Opening the application or creation menu selects the matching tab, 0 or 1.
        if (e.getSource() instanceof JMenu) {
            JMenu menu = (JMenu) e.getSource();

            if (menu.getName().equals("menuApplication")) {
                this.onglets.setSelectedIndex(0);
            } else if (menu.getName().equals("menuCreation")) {
                this.onglets.setSelectedIndex(1);
            }
        }
    }

    /**
     * Required by MenuListener; closing a menu needs no action here.
     */
    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }
}
