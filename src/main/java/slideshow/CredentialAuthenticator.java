package slideshow;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Supplies the stored user name and password for every authentication request, without checking
 * which host or scheme asks.
 */
public final class CredentialAuthenticator extends Authenticator
{
	public final String user;
	public final String password;

	public CredentialAuthenticator(String userName, String password)
	{
		user = userName ;
		this.password = password ;
	}

	public final PasswordAuthentication getPasswordAuthentication()
	{
		// Builds a new char array on every request from the stored string.
		char[] pwd = password.toCharArray();
		return new PasswordAuthentication(user, pwd);
	}
}
