package slideshow;

import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;

/**
 * Supplies the stored user name and password when the configured server asks for them, and
 * nothing to a proxy or any other host, port or scheme.
 */
public final class CredentialAuthenticator extends Authenticator
{
	public final String user;
	public final String password;
	public final String server;

	public CredentialAuthenticator(String userName, String password, String server)
	{
		user = userName ;
		this.password = password ;
		this.server = server ;
	}

	public final PasswordAuthentication getPasswordAuthentication()
	{
		try
		{
			URL site = new URL(server) ;
			int port = (site.getPort() < 0) ? site.getDefaultPort() : site.getPort() ;
			if (getRequestorType() != RequestorType.SERVER || !site.getProtocol().equalsIgnoreCase(getRequestingProtocol())
					|| !site.getHost().equalsIgnoreCase(getRequestingHost()) || port != getRequestingPort())
				return null ;
		}
		catch (MalformedURLException e)
		{
			return null ;
		}
		// Builds a new char array on every request from the stored string.
		char[] pwd = password.toCharArray();
		return new PasswordAuthentication(user, pwd);
	}
}
