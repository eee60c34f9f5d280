/*
 * Serves the keys and certificate chains of a TLS handshake from the private key entries that load
 * takes out of a KeyStore. The handshake asks for aliases through the get and choose methods, all
 * of which filter the loaded entries in getAliases by key type and issuers. The choose methods
 * then pass the fitting aliases to select, and the chain and key are fetched afterwards by the
 * chosen alias. Entries are kept in a synchronized, insertion-ordered map, so the default "first"
 * is the first alias the store enumerated. Before load, or after loading a null store, no alias
 * fits.
 */
package com.sybero.net.ssl;

import java.net.Socket;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.X509ExtendedKeyManager;

/**
 * Key manager over the private key entries of a {@link KeyStore}. Among the entries that fit a
 * TLS handshake (key type and certificate issuers asked for), the one presented is chosen by
 * {@link #select(boolean, Socket, String[])}, which subclasses override; by default the first.
 */
public class SunX509KeyManagerImpl extends X509ExtendedKeyManager
{
   /**
    * Pairs an entry's private key with its chain, leaf first. load only stores non-empty chains,
    * which fitsKeyType relies on when it reads Chain[0].
    */
   private static final class Credentials
   {
      final PrivateKey Key;
      final X509Certificate[] Chain;
      Credentials( PrivateKey key, X509Certificate[] chain )
      {
         Key = key;
         Chain = chain;
      }
   }

   private final Map<String, Credentials> credentials = Collections.synchronizedMap( new LinkedHashMap<>() );

   public SunX509KeyManagerImpl()
   {
   }

   /**
    * Takes the private key entries of the store, replacing those taken before.
    * @param store the key store, or {@code null} for none
    * @param password the password of the keys
    * @throws UnrecoverableKeyException when a key cannot be read with the password
    */
   public void load( KeyStore store, String password ) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
   {
      // Old entries are dropped before anything is read, so a null store leaves the manager empty.
      credentials.clear();
      if ( store == null )
      {
         return;
      }
      // A null password is read as an empty one, and the same password is used for every key in
      // the store.
      char[] secret = ( password == null ) ? new char[0] : password.toCharArray();
      for ( Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements(); )
      {
         String alias = aliases.nextElement();
         if ( !store.isKeyEntry( alias ) )
         {
            continue;
         }
         Key key = store.getKey( alias, secret );
         Certificate[] chain = store.getCertificateChain( alias );
         // Certificate-only entries were skipped above. This check also leaves out secret keys,
         // entries without a chain, and chains whose leaf is not an X.509 certificate.
         if ( key instanceof PrivateKey && chain != null && chain.length > 0 && chain[0] instanceof X509Certificate )
         {
            X509Certificate[] x509 = Arrays.asList( chain ).toArray( new X509Certificate[chain.length] );
            credentials.put( alias, new Credentials( (PrivateKey)key, x509 ) );
         }
      }
   }

   /**
    * Chooses the alias to present among those that fit.
    * @param client whether the choice is for the client side of the connection, as
    * {@link AliasSelector#selectAlias} takes it
    * @param socket the connection, which may be {@code null}
    * @param possibilities the aliases that fit, at least one
    * @return the chosen alias, or {@code null} to present none
    */
   protected String select( boolean client, Socket socket, String[] possibilities )
   {
      // Callers pass only non-empty arrays, because getAliases returns null rather than an empty
      // array.
      return possibilities[0];
   }

   @Override
   public String[] getClientAliases( String keyType, Principal[] issuers )
   {
      return getAliases( new String[] { keyType }, issuers );
   }

   @Override
   public String chooseClientAlias( String[] keyTypes, Principal[] issuers, Socket socket )
   {
      String[] aliases = getAliases( keyTypes, issuers );
      return ( aliases == null ) ? null : select( true, socket, aliases );
   }

   @Override
   public String[] getServerAliases( String keyType, Principal[] issuers )
   {
      return getAliases( new String[] { keyType }, issuers );
   }

   @Override
   public String chooseServerAlias( String keyType, Principal[] issuers, Socket socket )
   {
      String[] aliases = getAliases( new String[] { keyType }, issuers );
      return ( aliases == null ) ? null : select( false, socket, aliases );
   }

   @Override
   public X509Certificate[] getCertificateChain( String alias )
   {
      Credentials entry = ( alias == null ) ? null : credentials.get( alias );
      // A copy is returned, so a caller that changes the array does not alter the stored chain.
      return ( entry == null ) ? null : entry.Chain.clone();
   }

   @Override
   public PrivateKey getPrivateKey( String alias )
   {
      Credentials entry = ( alias == null ) ? null : credentials.get( alias );
      return ( entry == null ) ? null : entry.Key;
   }

   /**
    * A key type names the key algorithm, optionally followed by "_" and the signature
    * algorithm of the certificate ("EC_RSA"); issuers, when given, must include the issuer of a
    * certificate in the entry's chain.
    * @return the fitting aliases, or {@code null} if none fit
    */
   private String[] getAliases( String[] keyTypes, Principal[] issuers )
   {
      List<String> result = new ArrayList<>();
      List<Principal> accepted = ( issuers == null ) ? Collections.emptyList() : Arrays.asList( issuers );
      // Iterating over a synchronized map's views needs the map's own lock. Without it, a
      // concurrent load could change the map in the middle of the loop.
      synchronized ( credentials )
      {
         for ( Map.Entry<String, Credentials> entry : credentials.entrySet() )
         {
            Credentials c = entry.getValue();
            if ( fitsKeyType( c, keyTypes ) && fitsIssuers( c, accepted ) )
            {
               result.add( entry.getKey() );
            }
         }
      }
      return result.isEmpty() ? null : result.toArray( new String[result.size()] );
   }

   private static boolean fitsKeyType( Credentials c, String[] keyTypes )
   {
      for ( String keyType : keyTypes )
      {
         // Null entries among the key types are ignored, so a list holding only nulls fits
         // nothing.
         if ( keyType == null )
         {
            continue;
         }
         // For "EC_RSA" the key must be an "EC" key, and the leaf's upper-cased signature
         // algorithm name, such as "SHA256WITHRSA", must contain "RSA". A plain "RSA" checks only
         // the key algorithm.
         int split = keyType.indexOf( '_' );
         String keyAlgorithm = ( split < 0 ) ? keyType : keyType.substring( 0, split );
         if ( keyAlgorithm.equals( c.Key.getAlgorithm() )
              && ( split < 0 || c.Chain[0].getSigAlgName().toUpperCase().contains( keyType.substring( split + 1 ) ) ) )
         {
            return true;
         }
      }
      return false;
   }

   private static boolean fitsIssuers( Credentials c, List<Principal> issuers )
   {
      // An empty issuer list, which is also what a null issuers array becomes, accepts any entry.
      if ( issuers.isEmpty() )
      {
         return true;
      }
      // Any certificate in the chain may supply the issuer, so an entry fits when a requested
      // authority signed one of its intermediates.
      for ( X509Certificate cert : c.Chain )
      {
         if ( issuers.contains( cert.getIssuerX500Principal() ) )
         {
            return true;
         }
      }
      return false;
   }
}
