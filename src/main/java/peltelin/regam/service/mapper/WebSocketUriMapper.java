package peltelin.regam.service.mapper;

import peltelin.regam.entity.Server;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class WebSocketUriMapper {
    /**
     * URLEncoder applies form encoding, so for example a space in the password becomes a plus
     * sign. UTF-8 is always supported in Java, so the raw-password fallback is not reached in
     * practice.
     */
    private String getUrlEncodedPassword(Server server){
        try {
            return URLEncoder.encode(server.getPassword(),"UTF-8");
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
            return server.getPassword();
        }
    }
    public URI get(Server server){
        URI uri = null;
        try {
            uri = new URI(String.format("ws://%s:%d/%s",server.getIp(),server.getPort(), getUrlEncodedPassword(server)));
        } catch (URISyntaxException e){
            e.printStackTrace();
        }

        return uri;
    }
}
