import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Démarrage et fin du programme. */
class DemarrageTest {
    @TempDir
    Path dossier;

    @AfterEach
    void ferme() throws Exception {
        Pilote.ferme();
    }

    @Test
    void demarrageOuvreLaFenetreEnFrancais() {
        FenetrePrincipale fenetre = Pilote.demarre();

        assertEquals("Spi", fenetre.getTitle());
        assertEquals(2, fenetre.onglets.getTabCount());
        assertEquals("Application", fenetre.onglets.getTitleAt(0));
        assertEquals("Création", fenetre.onglets.getTitleAt(1));
        assertEquals("Création", fenetre.getJMenuBar().getMenu(2).getText());
        assertEquals("Quitter", fenetre.getJMenuBar().getMenu(0).getItem(2).getText());
    }

    @Test
    void quitterMemoriseLeDernierDossier() throws Exception {
        assertEquals("", enfant());
        assertEquals(dossier.toString(), enfant("verifie").trim());
    }

    /** Lance la partie jouée dans une JVM à part, avec ses propres préférences, et retourne ce qu'elle affiche. */
    private String enfant(String... mode) throws Exception {
        Process enfant = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Djava.util.prefs.userRoot=" + dossier.resolve("prefs"), "DemarrageTest", dossier.toString(), String.join("", mode))
                .redirectError(ProcessBuilder.Redirect.INHERIT).redirectOutput(dossier.resolve("sortie").toFile()).start();
        boolean fini = enfant.waitFor(60, TimeUnit.SECONDS);
        enfant.destroyForcibly();
        assertTrue(fini);
        assertEquals(0, enfant.exitValue());
        return Files.readString(dossier.resolve("sortie"));
    }

    /**
     * Partie jouée dans une JVM à part, car quitter termine la JVM : choisit un fichier du dossier
     * donné puis quitte ou, en mode "verifie", affiche le dossier où s'ouvre la boîte de fichier.
     */
    public static void main(String[] args) throws Exception {
        File fichier = new File(args[0], "jeu.bin");
        Files.write(fichier.toPath(), new byte[] { 1 });

        FenetrePrincipale fenetre = Pilote.demarre();
        Pilote.clique(fenetre, "ouvreFichierOriginalPourApplication");
        if (args[1].equals("verifie")) {
            System.out.println(Pilote.dialogue(JFileChooser.class).getCurrentDirectory());
            System.exit(0);
        }
        Pilote.choisit(fichier);
        Pilote.attends(() -> fenetre.fichierApplicationOriginal != null);
        Pilote.clique(fenetre, "quitte");
    }
}
