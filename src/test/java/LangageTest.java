/*
 * Checks that the language menu stores the choice as the "langage" preference and that the next
 * start uses it, and that the FAQ and About windows show text in the current language.
 * Pilote.ferme removes that preference after each test, so every test starts in French.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.prefs.Preferences;

import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Changement de langage, FAQ et « À propos ». */
class LangageTest {
    FenetrePrincipale fenetre;

    @BeforeEach
    void demarre() {
        fenetre = Pilote.demarre();
    }

    @AfterEach
    void ferme() throws Exception {
        Pilote.ferme();
    }

    @Test
    void anglaisChoisiSansRedemarrerServiraAuProchainDemarrage() throws Exception {
        Pilote.clique(fenetre, "changeLangageEn");
        // Cancelling the question must leave the preference unset.
        Pilote.repond(JOptionPane.CANCEL_OPTION);
        assertNull(Preferences.userRoot().get("langage", null));

        Pilote.clique(fenetre, "changeLangageEn");
        // Answering "No" to restarting still saves the choice.
        assertEquals("Le nouveau langage sera utilisé après le redémarrage de Spi.\n\nVoulez-vous redémarrer Spi maintenant ?", Pilote.repond(JOptionPane.NO_OPTION));
        assertEquals("en", Preferences.userRoot().get("langage", null));

        // Starting again in the same JVM makes main read the saved preference, without the restart
        // that quitting would cause.
        SwingUtilities.invokeAndWait(fenetre::dispose);
        fenetre = Pilote.demarre();
        assertEquals("Creation", fenetre.onglets.getTitleAt(1));
        assertEquals("Quit", fenetre.getJMenuBar().getMenu(0).getItem(2).getText());
        // Once English is in use, the item at index 1 of the first menu's first submenu is
        // expected to be disabled.
        assertFalse(((JMenu) fenetre.getJMenuBar().getMenu(0).getItem(0)).getItem(1).isEnabled());
    }

    @Test
    void faqMontreLeDocumentDuLangage() {
        document("afficheFaq", "Comment créer un patch ?");
    }

    @Test
    void aProposMontreLeDocumentDuLangage() {
        document("affichePropos", "Spi applique et crée des patchs IPS.");
    }

    /** Ouvre le document par l'élément de menu qui porte ce nom, et attend qu'il montre ce texte. */
    private void document(String element, String texte) {
        Pilote.clique(fenetre, element);
        JEditorPane zone = Pilote.composant(Pilote.fenetre(FenetreDocument.class), JEditorPane.class);
        // The text may reach the editor pane a little after the window opens, so the check is
        // repeated until it appears.
        Pilote.attends(() -> {
            try {
                return zone.getDocument().getText(0, zone.getDocument().getLength()).contains(texte);
            } catch (BadLocationException exc) {
                // A Supplier cannot throw a checked exception, so the exception is wrapped and
                // fails the test.
                throw new AssertionError(exc);
            }
        });
    }
}
