/*
 * Drives the program through its menus, with Pilote, to apply and create IPS patches, then checks
 * the bytes written and the text of the log areas. Each test starts a new main window and closes
 * every window afterwards. The helpers chain a menu click, an answer to the file chooser and a
 * wait for the success text, so that a test reads a file only once it has been written. The
 * round-trip test feeds the patch made by cree straight into applique.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Application et création de patchs IPS, par les menus. */
class IpsTest {
    /**
     * JUnit gives each test a new empty folder, so file names can repeat from one test to the
     * next.
     */
    @TempDir
    Path dossier;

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
    void applicationEcritLesOctetsAttendus() throws Exception {
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        patch.writeBytes("PATCH".getBytes());
        // Each record is a three-byte offset (0,0,1 gives 1), a two-byte size (0,2 gives 2) and
        // then that many data bytes.
        patch.writeBytes(new byte[] { 0, 0, 1, 0, 2, 'x', 'y' }); // 2 octets à l'adresse 1
        // A size of 0 marks a run: the next two bytes give the count (3), and the byte after them
        // is repeated.
        patch.writeBytes(new byte[] { 0, 0, 4, 0, 0, 0, 3, 'z' }); // 3 fois "z" à l'adresse 4
        // Offset 10 lies past the eight-byte original, so the output must grow and bytes 8 and 9
        // are filled with zeros.
        patch.writeBytes(new byte[] { 0, 0, 10, 0, 2, 'p', 'q' }); // au-delà de la fin de l'original
        patch.writeBytes("EOF".getBytes());

        File sortie = applique(fichier("jeu.bin", "ABCDEFGH".getBytes()), fichier("jeu.ips", patch.toByteArray()));

        // Traced: ABCDEFGH becomes AxyDEFGH at offset 1, then AxyDzzzH at offset 4, then gains
        // 0,0,p,q at offsets 8 to 11.
        assertArrayEquals(new byte[] { 'A', 'x', 'y', 'D', 'z', 'z', 'z', 'H', 0, 0, 'p', 'q' }, Files.readAllBytes(sortie.toPath()));
        String registre = fenetre.zoneTexteInfoApplication.getText();
        assertTrue(registre.contains("Adresse 1: 2 octets modifiés"), registre);
        assertTrue(registre.contains("Adresse 4: 3 octets (caractère \"z\" [7A]) modifiés"), registre);
        // The log writes addresses in hexadecimal, so offset 10 appears as A.
        assertTrue(registre.contains("Adresse A: 2 octets modifiés"), registre);
    }

    @Test
    void fichierSansEntetePatchNEstPasApplique() throws Exception {
        File original = fichier("jeu.bin", "ABCDEFGH".getBytes());
        // The .txt extension first brings up a warning, which is answered with OK, and the file is
        // still used as the patch.
        File ips = fichier("jeu.bin.txt", "PAS UN PATCH EOF".getBytes());

        ouvre("ouvreFichierOriginalPourApplication", original);
        ouvre("ouvreFichierIpsPourApplication", ips);
        assertTrue(Pilote.repond(JOptionPane.OK_OPTION).contains("extension IPS"));
        Pilote.clique(fenetre, "appliqueIps");
        Pilote.choisit(new File(dossier.toFile(), "sortie.bin"));
        assertTrue(Pilote.repond(JOptionPane.OK_OPTION).contains("L'en-tête du fichier ne correspond pas"));

        // The output was already chosen, so its name exists, but no bytes may have been written to
        // it.
        assertEquals(0, new File(dossier.toFile(), "sortie.bin").length());
        assertTrue(fenetre.zoneTexteInfoApplication.getText().contains("Il ne comporte pas l'en-tête PATCH"));
    }

    @Test
    void patchCreePuisAppliqueRedonneLeFichierModifie() throws Exception {
        // A fixed seed gives the same data on every run.
        Random hasard = new Random(1);
        byte[] grand = new byte[100000];
        hasard.nextBytes(grand);
        byte[] grandModifie = grand.clone();
        for (int i = 0; i < grandModifie.length; ++i) {
            // XOR with 0x55 changes every byte, so the changed run is 100000 bytes long, longer
            // than a two-byte size can hold.
            grandModifie[i] ^= 0x55;
        }
        byte[] avecEcarts = new byte[40];
        hasard.nextBytes(avecEcarts);
        byte[] avecEcartsModifie = avecEcarts.clone();
        for (int i : new int[] { 10, 16, 25, 26, 35 }) { // écarts de 5 octets, puis de 8 octets
            avecEcartsModifie[i]++;
        }
        // Each case pairs an original with its modified version and passes only if applying the
        // created patch gives back the modified bytes exactly.
        byte[][][] cas = {
                { "ABC".getBytes(), { 'A', 'B', 'C', 0 } }, // un octet nul ajouté à la fin
                { grand, grandModifie }, // plus de 65535 octets changés à la suite
                { avecEcarts, avecEcartsModifie } };

        for (int n = 0; n < cas.length; ++n) {
            // The number in the names keeps the files of the three cases apart in the shared
            // folder, and cree expects a patch named original0.ips, original1.ips and so on.
            File original = fichier("original" + n + ".bin", cas[n][0]);
            File ips = cree(original, fichier("modifie" + n + ".bin", cas[n][1]));
            File sortie = applique(original, ips);

            assertArrayEquals(cas[n][1], Files.readAllBytes(sortie.toPath()), "cas " + n);
        }
    }

    @Test
    void originalPlusGrandNeCreePasDePatch() throws Exception {
        ouvre("ouvreFichierIpsPourCreation", fichier("jeu.bin", "ABCD".getBytes()));
        ouvre("ouvreFichierModifiePourCreation", fichier("modifie.bin", "ABC".getBytes()));
        Pilote.clique(fenetre, "creeIps");

        assertTrue(Pilote.repond(JOptionPane.OK_OPTION).contains("plus volumineux"));
        // jeu.ips is the name the creation dialog would propose, so its absence shows that nothing
        // was written.
        assertFalse(new File(dossier.toFile(), "jeu.ips").exists());
    }

    /** Écrit un fichier du dossier de test. */
    private File fichier(String nom, byte[] octets) throws Exception {
        return Files.write(dossier.resolve(nom), octets).toFile();
    }

    /** Choisit un fichier par l'élément de menu qui porte ce nom. */
    private void ouvre(String element, File fichier) throws Exception {
        Pilote.clique(fenetre, element);
        Pilote.choisit(fichier);
    }

    /** Applique le patch à l'original par le menu Application et retourne le fichier écrit sous le nom proposé. */
    private File applique(File original, File ips) throws Exception {
        ouvre("ouvreFichierOriginalPourApplication", original);
        ouvre("ouvreFichierIpsPourApplication", ips);
        Pilote.clique(fenetre, "appliqueIps");
        JFileChooser boite = Pilote.dialogue(JFileChooser.class);
        File sortie = boite.getSelectedFile();
        // The proposed output name is "SPI- " followed by the original's name, for example "SPI-
        // jeu.bin".
        assertEquals("SPI- " + original.getName(), sortie.getName());
        Pilote.choisit(sortie);
        // Waiting for the success text, fetched through Demarrage.getTexte in the current
        // language, makes sure the write is finished before the caller reads the file.
        Pilote.attends(() -> fenetre.zoneTexteInfoApplication.getText().contains(Demarrage.getTexte("creationFichierSucces")));
        return sortie;
    }

    /** Crée le patch par le menu Création et retourne le fichier IPS écrit sous le nom proposé. */
    private File cree(File original, File modifie) throws Exception {
        ouvre("ouvreFichierIpsPourCreation", original);
        ouvre("ouvreFichierModifiePourCreation", modifie);
        Pilote.clique(fenetre, "creeIps");
        File ips = Pilote.dialogue(JFileChooser.class).getSelectedFile();
        // The proposed patch name swaps .bin for .ips in the original's name.
        assertEquals(original.getName().replace(".bin", ".ips"), ips.getName());
        Pilote.choisit(ips);
        Pilote.attends(() -> fenetre.zoneTexteInfoCreation.getText().contains(Demarrage.getTexte("creationFichierSucces")));
        return ips;
    }
}
