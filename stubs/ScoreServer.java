import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server, not part of the game: it takes ScoreReporter.run's POST
 * (one writeUTF of "key=value" lines), keeps each player's best score under an ID it hands out to a
 * new player (ID 0), and answers as run() reads it: the ad record when the player's pubId is not
 * its id (else length 0), an empty message, the player's ID, then the public table: the top
 * entries, and when the player is further down, the rows around the player.
 * Run: java ScoreServer PORT AD_RECORD_FILE (stubs/pub.dat).
 */
public class ScoreServer {
   static final int TOP = 3;
   static final int NEAR = 2;

   final byte[] ad;
   HttpServer http;
   final List<long[]> players = new ArrayList<>();
   final Map<Long, String> nicks = new HashMap<>();

   ScoreServer(byte[] ad) {
      this.ad = ad;
   }

   public static void main(String[] args) throws Exception {
      start(Integer.parseInt(args[0]), args[1]);
      System.out.println("score server on http://localhost:" + args[0] + "/");
   }

   public static ScoreServer start(int port, String adFile) throws IOException {
      ScoreServer server = new ScoreServer(Files.readAllBytes(Paths.get(adFile)));
      server.http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
      server.http.createContext("/", server::handle);
      server.http.start();
      return server;
   }

   void handle(HttpExchange exchange) throws IOException {
      Map<String, String> request = new HashMap<>();
      for (String line : new DataInputStream(exchange.getRequestBody()).readUTF().split("\n")) {
         int eq = line.indexOf('=');
         if (eq > 0) {
            request.put(line.substring(0, eq), line.substring(eq + 1));
         }
      }
      byte[] answer = answer(request);
      exchange.sendResponseHeaders(200, answer.length);
      exchange.getResponseBody().write(answer);
      exchange.close();
   }

   synchronized byte[] answer(Map<String, String> request) throws IOException {
      long id = Long.parseLong(request.get("ID"));
      long score = Long.parseLong(request.get("score"));
      long[] player = null;
      for (long[] p : players) {
         if (p[0] == id) {
            player = p;
         }
      }
      if (player == null) {
         player = new long[] {players.size() + 1, score};
         players.add(player);
      }
      player[1] = Math.max(player[1], score);
      nicks.put(player[0], request.get("nick"));
      players.sort((a, b) -> Long.compare(b[1], a[1]));
      int rank = players.indexOf(player);

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      boolean sendAd = Long.parseLong(request.get("pubId")) != new DataInputStream(new ByteArrayInputStream(ad)).readLong();
      out.writeShort(sendAd ? ad.length : 0);
      if (sendAd) {
         out.write(ad);
      }
      out.writeUTF("");
      out.writeLong(player[0]);
      // Near the top, one block of rows; further down, the top rows, then the rows around the
      // player. run() numbers the lower rows from the player's rank (less one) and row.
      List<long[]> rows = new ArrayList<>();
      int split;
      int row;
      if (rank <= TOP + NEAR) {
         rows.addAll(players.subList(0, Math.min(players.size(), TOP + NEAR + 1)));
         split = rows.size();
         row = rank;
      } else {
         rows.addAll(players.subList(0, TOP));
         rows.addAll(players.subList(rank - NEAR, Math.min(players.size(), rank + NEAR + 1)));
         split = TOP;
         row = TOP + NEAR;
      }
      out.writeLong(split);
      out.writeLong(rows.size());
      out.writeLong(rank);
      out.writeLong(row);
      for (long[] p : rows) {
         out.writeUTF(nicks.get(p[0]));
         out.writeUTF(Long.toString(p[1]));
      }
      return bytes.toByteArray();
   }
}
