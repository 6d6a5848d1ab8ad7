import java.awt.Color;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Cette classe permet de créer la fenêtre qui contiendra la documentation.
 */
public class FenetreDocument extends JFrame
{

	// Fichier à afficher
	URL fichier;

	/**
	 * Constructeur de la classe pour afficher des documents en HTML. Ce constructeur initialise la fenêtre et renseigne le chemin et le nom du fichier à afficher.
	 * @param fichier Adresse complète du fichier à afficher.
	 */
	public FenetreDocument(URL fichier)
	{
		// Crée la fenêtre
		super("Spi");

		// Mémorise le fichier à afficher
		this.fichier = fichier;

		// Initialise la fenêtre
		initialiseFenetre();
	}

	/**
	 * Initialise la fenêtre.
	 */
	private void initialiseFenetre()
	{
		// Dimension de la fenêtre
		setSize(600, 300);

		// Icône de le fenêtre
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/icones/spi.png")));
	
		// Positionne la fenêtre au centre de l'écran
		setLocation((Toolkit.getDefaultToolkit().getScreenSize().width / 2) - 300, (Toolkit.getDefaultToolkit().getScreenSize().height / 2) - 150);
		
		// Zone contenant le texte
		JEditorPane zoneInfos = new JEditorPane();
		// Declares the content as HTML encoded in UTF-8 before loading, so the pane renders the
		// file as HTML.
		zoneInfos.setContentType("text/html; charset=UTF-8");

		// Charge le fichier
		try
		{
			// A failed load is only reported on standard output; the window still opens with an
			// empty pane.
			zoneInfos.setPage(fichier);
		}
		catch(IOException e)
		{
			Demarrage.afficheMessage("Ouverture du fichier impossible", e);
		}

		// Couleur de fond de la zone d'informations
		zoneInfos.setBackground(new Color(255,255,255));

		// La zone d'informations n'est pas éditable
		zoneInfos.setEditable(false);
		
		// Marge intérieure
		zoneInfos.setMargin(new Insets(10, 10, 10, 10));
		
		// Scroller pour la zone d'informations
		JScrollPane ascenseurs = new JScrollPane();
		// The pane sits in a scroll pane so documents larger than the 600 by 300 window can be
		// scrolled.
		ascenseurs.setViewportView(zoneInfos);
		
		// Ajout du scroller dans le conteneur de la fenêtre
		add(ascenseurs);
	}
	
}
