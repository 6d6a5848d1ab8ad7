import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Cette classe contient la méthode main qui lance l'application.
 */
class Demarrage
{
	// Langages
	public static String LANGAGE_FRANCAIS = "fr";
	public static String LANGAGE_ANGLAIS = "en";
	public static String LANGAGE_ESPAGNOL = "es";

	// Langage
	private static Properties langage;
	
	// Préférences du programme
	private static Preferences preferences;

	// Point d'entrée de l'application
	public static void main(String[] args)
	{
		// Charge les préférences
		preferences = Preferences.userRoot();

		// Crée la fenêtre principale
		FenetrePrincipale fenetre = new FenetrePrincipale();
		try
		{
			// The window is already built at this point, so the next line restyles its existing
			// components. Any failure is ignored and the default look and feel stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			SwingUtilities.updateComponentTreeUI(fenetre);
		}
		catch (InstantiationException e)
		{ /* Problème à l'exécution */ }
		catch (ClassNotFoundException e)
		{ /* Problème à l'exécution */ }
		catch (UnsupportedLookAndFeelException e)
		{ /* Problème à l'exécution */ }
		catch (IllegalAccessException e)
		{ /* Problème à l'exécution */ }
		
		// Affiche la fenêtre principale
		fenetre.setVisible(true);
	}
	
	/**
	 * Permet de connaître le langage actuel du programme.
	 * @return Langage.
	 */
	public static String getLangage()
	{
		// French is returned when no "langage" preference has been stored.
		return (preferences.get("langage", LANGAGE_FRANCAIS));
	}
	
	/**
	 * Permet de changer le langage.
	 * @param langage Textes du langage à utiliser.
	 */
	public static void setLangage(Properties langage)
	{
		// Must be called before getTexte, which otherwise reads a null langage.
		Demarrage.langage = langage;
	}

	/**
	 * Retourne le texte associé au paramètre indiqué, sous le langage actuel
	 * du programme.
	 * @param label Paramètre dont on souhaite avoir la valeur sous le
	 * langage actuel.
	 * @return Texte correspondant au paramètre en entrée.
	 */
	public static String getTexte(String label)
	{
		// A label with no text in the current langage is returned unchanged, so a missing key
		// shows as its own name.
		return (langage.getProperty(label, label));
	}
	
	/**
	 * Permet d'obtenir la valeur d'une préférence.
	 * @param label Préférence.
	 * @return Valeur de la préférence demandée.
	 */
	public static String getPreference(String label)
	{
		// An absent preference yields its own name, which cannot be told apart from a stored value
		// equal to that name.
		return (preferences.get(label, label));
	}
	
	/**
	 * Permet de stocker la valeur d'une préférence.
	 * @param label Préférence.
	 * @param valeur Valeur.
	 */
	public static void setPreference(String label, String valeur)
	{
		preferences.put(label, valeur);
	}
	
	/**
	 * Affiche un message et les détails de l'erreur sur la sortie standard.
	 * @param message Message à afficher dans la console avant le détail de
	 * l'erreur.
	 * @param erreur Objet de classe Exception.
	 */
	public static void afficheMessage(String message, Exception erreur)
	{
		// Only the exception message is printed, with no stack trace; a null message prints as
		// "null".
		System.out.println(message + "\n" + erreur.getMessage());
	}
	
}
