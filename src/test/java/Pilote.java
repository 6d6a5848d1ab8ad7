import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.function.Supplier;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Aide des tests : démarre Spi comme Demarrage.main et le pilote par ses menus, en répondant à ses
 * dialogues trouvés parmi les fenêtres ouvertes.
 */
class Pilote {
    /** Démarre le programme et retourne sa fenêtre principale. */
    static FenetrePrincipale demarre() {
        Demarrage.main(new String[0]);

        return fenetre(FenetrePrincipale.class);
    }

    /** Attend une fenêtre ouverte de ce type. */
    static <T extends Frame> T fenetre(Class<T> type) {
        return attends(() -> {
            for (Frame fenetre : Frame.getFrames()) {
                if (type.isInstance(fenetre) && fenetre.isShowing()) {
                    return type.cast(fenetre);
                }
            }
            return null;
        });
    }

    /** Ferme toutes les fenêtres et oublie le langage choisi. */
    static void ferme() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window fenetre : Window.getWindows()) {
                fenetre.dispose();
            }
        });
        Preferences.userRoot().remove("langage");
    }

    /** Clique, dès qu'il est actif, sur l'élément de menu qui porte ce nom. */
    static void clique(JFrame fenetre, String nom) {
        JMenuItem element = attends(() -> {
            JMenuItem trouve = cherche(fenetre.getJMenuBar().getSubElements(), nom);
            return trouve != null && trouve.isEnabled() ? trouve : null;
        });
        SwingUtilities.invokeLater(element::doClick);
    }

    private static JMenuItem cherche(MenuElement[] elements, String nom) {
        for (MenuElement element : elements) {
            if (element instanceof JMenuItem && nom.equals(((JMenuItem) element).getName())) {
                return (JMenuItem) element;
            }
            if (element instanceof JMenu) {
                JMenuItem trouve = cherche(((JMenu) element).getPopupMenu().getSubElements(), nom);
                if (trouve != null) {
                    return trouve;
                }
            }
        }
        return null;
    }

    /** Attend un dialogue ouvert qui contient un composant de ce type, et retourne ce composant. */
    static <T extends Component> T dialogue(Class<T> type) throws InterruptedException {
        T trouve = attends(() -> {
            for (Window fenetre : Window.getWindows()) {
                T composant = fenetre instanceof Dialog && fenetre.isShowing() ? composant(fenetre, type) : null;
                if (composant != null) {
                    return composant;
                }
            }
            return null;
        });
        // Un dialogue modal qu'un SwingWorker ouvre est visible un peu avant que son fil attende la
        // réponse : fermé dans cet intervalle, il bloquerait ce fil pour toujours.
        Thread.sleep(200);
        return trouve;
    }

    /** Cherche dans le conteneur un composant de ce type. */
    static <T extends Component> T composant(Container conteneur, Class<T> type) {
        for (Component enfant : conteneur.getComponents()) {
            if (type.isInstance(enfant)) {
                return type.cast(enfant);
            }
            T trouve = enfant instanceof Container ? composant((Container) enfant, type) : null;
            if (trouve != null) {
                return trouve;
            }
        }
        return null;
    }

    /** Choisit ce fichier dans la boîte de fichier ouverte. */
    static void choisit(File fichier) throws Exception {
        JFileChooser boite = dialogue(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            boite.setSelectedFile(fichier);
            boite.approveSelection();
        });
    }

    /** Donne cette réponse au message ouvert, et retourne le texte du message. */
    static String repond(int reponse) throws Exception {
        JOptionPane message = dialogue(JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> message.setValue(reponse));
        // Laisse le programme traiter la réponse sur le fil de Swing
        SwingUtilities.invokeAndWait(() -> { });
        return String.valueOf(message.getMessage());
    }

    /** Attend, vingt secondes au plus, que la condition donne une valeur. */
    static <T> T attends(Supplier<T> condition) {
        long fin = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < fin) {
            T valeur = condition.get();
            if (valeur != null && !Boolean.FALSE.equals(valeur)) {
                return valeur;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException exc) {
                throw new AssertionError(exc);
            }
        }
        StringBuilder etat = new StringBuilder("Délai dépassé ; fenêtres ouvertes :");
        for (Window fenetre : Window.getWindows()) {
            if (fenetre.isShowing()) {
                etat.append(" [").append(fenetre instanceof Dialog ? ((Dialog) fenetre).getTitle()
                        : fenetre instanceof Frame ? ((Frame) fenetre).getTitle() : fenetre.getName()).append(']');
            }
        }
        etat.append(" ; SwingWorker :");
        Thread.getAllStackTraces().forEach((fil, pile) -> {
            for (StackTraceElement ligne : fil.getName().startsWith("SwingWorker") ? pile : new StackTraceElement[0]) {
                // La première ligne hors de java.lang, java.util et jdk dit où attend un fil occupé.
                if (!ligne.getClassName().matches("(java\\.lang|java\\.util|jdk)\\..*")) {
                    etat.append(" [").append(fil.getState()).append(' ').append(ligne).append(']');
                    break;
                }
            }
        });
        throw new AssertionError(etat);
    }
}
