// Stand-in for the app's REST server, which is not part of this project: the endpoints that
// YouGuessMeService and YouGuessMeUploadService call, plus the uploaded pictures, doing the real
// work with its data in memory. Start it with main (port 8089 unless given) on loopback.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class YouGuessMeServer {
    static final int REQUIRED_ANSWER_COUNT = 6;
    static final int MESSAGE_PAGE_SIZE = 20;
    static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final List<String> OPEN_PATHS = Arrays.asList("token", "api/user/register", "api/user/signIn",
            "api/user/loginWithFacebook", "api/user/sendMailToResetPassword");
    static final Logger LOG = Logger.getLogger("YouGuessMeServer");

    public static class User {
        public int id;
        public String username, password, name, surname, email, gender, birthDate, profilePicture,
                facebookUserId, latitude, longitude, passwordResetToken;
        public int rowVersion = 1;
        public List<JsonObject> answers = new ArrayList<>();
    }

    public static class Guess {
        public int quizedUserId, aboutUserId, trueCount, falseCount;
    }

    public static class Message {
        public int id, fromUserId, toUserId;
        public String content, sendTime;
        public boolean seen;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final List<Guess> guesses = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    /** Paths that are cut off: a call to one ends with no answer, as when the server can't be reached. */
    public final Set<String> unreachable = ConcurrentHashMap.newKeySet();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, byte[]> pictures = new HashMap<>();
    final List<JsonObject> questions = new ArrayList<>();
    final Gson gson = new Gson();
    final HttpServer http;

    public YouGuessMeServer(int port) throws IOException {
        JsonArray bank = gson.fromJson(new InputStreamReader(
                YouGuessMeServer.class.getResourceAsStream("questions.json"), StandardCharsets.UTF_8), JsonArray.class);
        for (JsonElement question : bank) {
            questions.add(question.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        YouGuessMeServer server = new YouGuessMeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (unreachable.contains(path)) {
            exchange.close();
            return;
        }
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("uploads/profilepictures/")) {
                byte[] picture = pictures.get(path.substring("uploads/profilepictures/".length()));
                send(exchange, picture == null ? 404 : 200, "image/png", picture == null ? new byte[0] : picture);
                return;
            }
            Integer caller = null;
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization != null && authorization.startsWith("Bearer ")) {
                caller = tokens.get(authorization.substring("Bearer ".length()));
            }
            if (caller == null && !OPEN_PATHS.contains(path)) {
                send(exchange, 401, "text/plain", new byte[0]);
                return;
            }
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Object result = route(path, query, body, contentType, caller == null ? null : users.get(caller));
            if (result == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else if (result instanceof Integer) {
                send(exchange, (Integer) result, "application/json", "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException ex) {
            LOG.warning(path + ": " + ex);
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    Object route(String path, Map<String, String> query, byte[] body, String contentType, User caller) {
        String text = new String(body, StandardCharsets.UTF_8);
        switch (path) {
            case "token":
                return token(parseForm(text));
            case "api/user/register":
                return register(gson.fromJson(text, JsonObject.class));
            case "api/user/signIn":
                return signIn(gson.fromJson(text, JsonObject.class));
            case "api/user/loginWithFacebook":
                return loginWithFacebook(gson.fromJson(text, JsonObject.class));
            case "api/user/sendMailToResetPassword":
                return sendMailToResetPassword(query.get("email"));
            case "api/user/getUserById":
                User user = users.get(Integer.parseInt(query.get("userId")));
                return user == null ? null : userJson(user);
            case "api/user/getRowVersion":
                return numeric(caller.rowVersion);
            case "api/user/updateUser":
                return updateUser(caller, gson.fromJson(text, JsonObject.class));
            case "api/user/uploadprofilepicture":
                return uploadProfilePicture(caller, body, contentType);
            case "api/user/getQuestionForMe":
                return getQuestionForMe(caller, gson.fromJson(text, JsonObject.class));
            case "api/user/answerTheQuestions":
                return answerTheQuestions(caller, gson.fromJson(text, JsonArray.class));
            case "api/user/getUserAnswers":
                return caller.answers;
            case "api/user/getIGuessedCount":
                return numeric(guessList(caller.id, true).size());
            case "api/user/getGuessedMeCount":
                return numeric(guessList(caller.id, false).size());
            case "api/user/getIGuessedList":
                return guessedList(caller.id, true);
            case "api/user/getGuessedMeList":
                return guessedList(caller.id, false);
            case "api/guess/getGuessPerson":
                return getGuessPerson(caller, gson.fromJson(text, JsonObject.class));
            case "api/guess/getGuessPersonByUserId":
                return guessPersonResult(guessPerson(users.get(Integer.parseInt(query.get("userId")))));
            case "api/guess/insertGuessResult":
                return insertGuessResult(caller, gson.fromJson(text, JsonObject.class));
            case "api/guess/getIGuessedResult":
                return guessResult(findGuess(caller.id, Integer.parseInt(query.get("userId"))));
            case "api/guess/getGuessedMeResult":
                return guessResult(findGuess(Integer.parseInt(query.get("userId")), caller.id));
            case "api/message/getMessageList":
                return getMessageList(caller);
            case "api/message/getMessages":
                return getMessages(caller, Integer.parseInt(query.get("user2Id")), Integer.parseInt(query.get("page")));
            case "api/message/checkForNewMessages":
                return checkForNewMessages(caller, Integer.parseInt(query.get("user2Id")), Integer.parseInt(query.get("lastSeenMessageId")));
            case "api/message/insertMessage":
                return insertMessage(caller, gson.fromJson(text, JsonObject.class));
            case "api/message/markMessageAsSeen":
                return markMessageAsSeen(caller, gson.fromJson(text, JsonObject.class));
            default:
                return null;
        }
    }

    // Accounts

    Object token(Map<String, String> form) {
        for (User user : users.values()) {
            if ("password".equals(form.get("grant_type")) && user.username.equals(form.get("username"))
                    && user.password.equals(form.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user.id);
                JsonObject result = new JsonObject();
                result.addProperty("access_token", token);
                result.addProperty("token_type", "bearer");
                // The expiry is only reported: nothing here expires or removes a token, so each
                // one works until the server stops.
                result.addProperty("expires_in", 1209600);
                return result;
            }
        }
        return 400;
    }

    JsonObject register(JsonObject vm) {
        String email = string(vm, "EMail"), username = string(vm, "Username");
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return processResult(false, "EMailIsUsedBefore", 0);
            }
            if (user.username.equals(username)) {
                return processResult(false, "UsernameIsUsedBefore", 0);
            }
        }
        User user = newUser(username, string(vm, "Password"));
        user.email = email;
        user.name = string(vm, "Name");
        user.surname = string(vm, "Surname");
        return processResult(true, null, user.rowVersion);
    }

    JsonObject signIn(JsonObject vm) {
        for (User user : users.values()) {
            if (user.username.equals(string(vm, "Username")) && user.password.equals(string(vm, "Password"))) {
                return loginResult(user.id, null);
            }
        }
        return loginResult(0, "UsernameOrPasswordIsWrong");
    }

    // The first login of a Facebook user makes its account: username its Facebook id, password
    // "fb-user-" and that id, which is what the app sends to the token endpoint.
    JsonObject loginWithFacebook(JsonObject vm) {
        String facebookUserId = string(vm, "FacebookUserId");
        if (facebookUserId == null) {
            return loginResult(0, "FacebookUserIdIsRequired");
        }
        for (User user : users.values()) {
            if (facebookUserId.equals(user.facebookUserId)) {
                return loginResult(user.id, null);
            }
        }
        User user = newUser(facebookUserId, "fb-user-" + facebookUserId);
        user.facebookUserId = facebookUserId;
        user.email = string(vm, "EMail");
        user.name = string(vm, "Name");
        user.surname = string(vm, "Surname");
        String gender = string(vm, "Gender");
        user.gender = gender == null || gender.isEmpty() ? null : gender.substring(0, 1).toLowerCase();
        if (vm.has("Birthday") && !vm.get("Birthday").isJsonNull()) {
            Date birthday = gson.fromJson(vm.get("Birthday"), Date.class);
            user.birthDate = LocalDateTime.ofInstant(birthday.toInstant(), ZoneId.systemDefault()).format(TIME_FORMAT);
        }
        return loginResult(user.id, null);
    }

    // No mail server here: the mail is written to the log.
    JsonObject sendMailToResetPassword(String email) {
        if (email == null || !email.contains("@")) {
            return processResult(false, "EMailIsNotValid", 0);
        }
        for (User user : users.values()) {
            if (email.equalsIgnoreCase(user.email)) {
                user.passwordResetToken = UUID.randomUUID().toString();
                LOG.info("Mail to " + email + ": reset your password with the token " + user.passwordResetToken);
                return processResult(true, null, 0);
            }
        }
        return processResult(false, "EMailIsNotFound", 0);
    }

    JsonObject updateUser(User caller, JsonObject vm) {
        caller.name = string(vm, "Name");
        caller.surname = string(vm, "Surname");
        caller.gender = string(vm, "Gender");
        caller.birthDate = string(vm, "BirthDate");
        caller.latitude = string(vm, "Latitude");
        caller.longitude = string(vm, "Longitude");
        if (string(vm, "ProfilePicture") != null) {
            caller.profilePicture = string(vm, "ProfilePicture");
        }
        caller.rowVersion++;
        return processResult(true, null, caller.rowVersion);
    }

    JsonObject uploadProfilePicture(User caller, byte[] body, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String content = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : content.split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"myfile\"")) {
                String name = "user" + caller.id + "_" + System.nanoTime() + ".png";
                pictures.put(name, part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                caller.profilePicture = name;
                caller.rowVersion++;
                return processResult(true, name, caller.rowVersion);
            }
        }
        return processResult(false, "FileIsRequired", caller.rowVersion);
    }

    // Questions

    List<JsonObject> getQuestionForMe(User caller, JsonObject param) {
        List<Integer> exceptIds = intList(param.getAsJsonArray("ExceptIdCollection"));
        int count = param.has("Count") ? param.get("Count").getAsInt() : 1;
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject question : questions) {
            if (result.size() < count && !exceptIds.contains(question.get("QuestionID").getAsInt())) {
                JsonObject item = gson.fromJson(question, JsonObject.class);
                item.addProperty("UserID", caller.id);
                item.addProperty("Answer1Selected", false);
                item.addProperty("Answer2Selected", false);
                item.addProperty("RowVersion", caller.rowVersion);
                result.add(item);
            }
        }
        return result;
    }

    JsonObject answerTheQuestions(User caller, JsonArray answers) {
        caller.answers = new ArrayList<>();
        for (JsonElement element : answers) {
            JsonObject answer = element.getAsJsonObject();
            answer.addProperty("UserID", caller.id);
            caller.answers.add(answer);
        }
        return processResult(true, null, caller.rowVersion);
    }

    // Guesses

    JsonObject getGuessPerson(User caller, JsonObject param) {
        List<Integer> exceptIds = intList(param.getAsJsonArray("ExceptIdCollection"));
        for (User user : users.values()) {
            if (user != caller && !exceptIds.contains(user.id) && user.answers.size() == REQUIRED_ANSWER_COUNT) {
                return guessPersonResult(guessPerson(user));
            }
        }
        return guessPersonResult(null);
    }

    JsonObject guessPerson(User user) {
        if (user == null || user.answers.size() != REQUIRED_ANSWER_COUNT) {
            return null;
        }
        JsonArray questionList = new JsonArray();
        for (JsonObject answer : user.answers) {
            JsonObject question = new JsonObject();
            for (String field : Arrays.asList("QuestionID", "QuestionText", "Answer1ID", "Answer1Text", "Answer2ID", "Answer2Text")) {
                question.add(field, answer.get(field));
            }
            questionList.add(question);
        }
        JsonObject person = new JsonObject();
        person.add("Questions", questionList);
        person.addProperty("Name", user.name);
        person.addProperty("UserId", user.id);
        person.addProperty("Age", age(user));
        person.addProperty("ProfilePicture", user.profilePicture);
        person.addProperty("Latitude", user.latitude);
        person.addProperty("Longitude", user.longitude);
        return person;
    }

    JsonObject guessPersonResult(JsonObject person) {
        JsonObject result = new JsonObject();
        result.add("Data", person);
        result.addProperty("IsSucceed", person != null);
        result.addProperty("Message", person == null ? "NoPerson" : null);
        return result;
    }

    // Each answer counts true when it is the one that person gave to that question.
    JsonObject insertGuessResult(User caller, JsonObject param) {
        User about = users.get(param.get("AboutUserId").getAsInt());
        Guess guess = findGuess(caller.id, about.id);
        if (guess == null) {
            guess = new Guess();
            guess.quizedUserId = caller.id;
            guess.aboutUserId = about.id;
            guesses.add(guess);
        }
        guess.trueCount = 0;
        guess.falseCount = 0;
        for (JsonElement element : param.getAsJsonArray("Questions")) {
            JsonObject question = element.getAsJsonObject();
            int chosen = selectedAnswerId(question);
            boolean right = false;
            for (JsonObject answer : about.answers) {
                if (answer.get("QuestionID").getAsInt() == question.get("QuestionID").getAsInt()) {
                    right = chosen != 0 && chosen == selectedAnswerId(answer);
                }
            }
            if (right) {
                guess.trueCount++;
            } else {
                guess.falseCount++;
            }
        }
        return guessResult(guess);
    }

    Guess findGuess(int quizedUserId, int aboutUserId) {
        for (Guess guess : guesses) {
            if (guess.quizedUserId == quizedUserId && guess.aboutUserId == aboutUserId) {
                return guess;
            }
        }
        return null;
    }

    JsonObject guessResult(Guess guess) {
        if (guess == null) {
            return null;
        }
        JsonObject result = new JsonObject();
        result.addProperty("AboutUserId", guess.aboutUserId);
        result.addProperty("QuizedUserId", guess.quizedUserId);
        result.addProperty("TrueCount", guess.trueCount);
        result.addProperty("FalseCount", guess.falseCount);
        result.addProperty("IsWinner", guess.trueCount > guess.falseCount);
        return result;
    }

    List<Guess> guessList(int userId, boolean iGuessed) {
        List<Guess> result = new ArrayList<>();
        for (Guess guess : guesses) {
            if ((iGuessed ? guess.quizedUserId : guess.aboutUserId) == userId) {
                result.add(guess);
            }
        }
        return result;
    }

    // Each row is about the other user of the guess: the one guessed, or the one who guessed.
    List<JsonObject> guessedList(int userId, boolean iGuessed) {
        List<JsonObject> result = new ArrayList<>();
        for (Guess guess : guessList(userId, iGuessed)) {
            User other = users.get(iGuessed ? guess.aboutUserId : guess.quizedUserId);
            JsonObject row = new JsonObject();
            row.addProperty("UserId", other.id);
            row.addProperty("Name", other.name);
            row.addProperty("NameAge", other.name + "," + age(other));
            row.addProperty("TrueCount", String.valueOf(guess.trueCount));
            row.addProperty("FalseCount", String.valueOf(guess.falseCount));
            row.addProperty("ProfilePicture", other.profilePicture);
            row.addProperty("BirthYear", other.birthDate == null ? 0 : Integer.parseInt(other.birthDate.substring(0, 4)));
            result.add(row);
        }
        return result;
    }

    // Messages

    List<Message> conversation(int userId, int otherUserId) {
        List<Message> result = new ArrayList<>();
        for (Message message : messages) {
            if ((message.fromUserId == userId && message.toUserId == otherUserId)
                    || (message.fromUserId == otherUserId && message.toUserId == userId)) {
                result.add(message);
            }
        }
        return result;
    }

    // The last message with each other user, the newest conversation first.
    List<JsonObject> getMessageList(User caller) {
        List<JsonObject> result = new ArrayList<>();
        List<Integer> seenUsers = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            int otherUserId = message.fromUserId == caller.id ? message.toUserId : message.fromUserId;
            if ((message.fromUserId == caller.id || message.toUserId == caller.id) && !seenUsers.contains(otherUserId)) {
                seenUsers.add(otherUserId);
                User other = users.get(otherUserId);
                JsonObject item = new JsonObject();
                item.addProperty("OtherUserId", otherUserId);
                item.addProperty("OtherUserName", other.name);
                item.addProperty("Content", message.content);
                item.addProperty("Time", message.sendTime);
                item.addProperty("OtherUserProfilePicture", other.profilePicture);
                result.add(item);
            }
        }
        return result;
    }

    // Page 0 is the newest page; each page is given oldest first.
    List<JsonObject> getMessages(User caller, int otherUserId, int page) {
        List<Message> all = conversation(caller.id, otherUserId);
        int to = Math.max(0, all.size() - page * MESSAGE_PAGE_SIZE);
        List<JsonObject> result = new ArrayList<>();
        for (Message message : all.subList(Math.max(0, to - MESSAGE_PAGE_SIZE), to)) {
            result.add(messageJson(message));
        }
        return result;
    }

    List<JsonObject> checkForNewMessages(User caller, int otherUserId, int lastSeenMessageId) {
        List<JsonObject> result = new ArrayList<>();
        for (Message message : conversation(caller.id, otherUserId)) {
            if (message.id > lastSeenMessageId) {
                result.add(messageJson(message));
            }
        }
        return result;
    }

    JsonObject insertMessage(User caller, JsonObject vm) {
        Message message = new Message();
        message.id = messages.size() + 1;
        message.fromUserId = caller.id;
        message.toUserId = vm.get("ToUserId").getAsInt();
        message.content = string(vm, "Content");
        message.sendTime = LocalDateTime.now().format(TIME_FORMAT);
        messages.add(message);
        return processResult(true, null, 0);
    }

    // Only messages sent to the caller are marked.
    JsonObject markMessageAsSeen(User caller, JsonObject param) {
        List<Integer> ids = intList(param.getAsJsonArray("Collection"));
        for (Message message : messages) {
            if (ids.contains(message.id) && message.toUserId == caller.id) {
                message.seen = true;
            }
        }
        return processResult(true, null, 0);
    }

    JsonObject messageJson(Message message) {
        JsonObject result = new JsonObject();
        result.addProperty("ID", message.id);
        result.addProperty("FromUserId", message.fromUserId);
        result.addProperty("ToUserId", message.toUserId);
        result.addProperty("Content", message.content);
        result.addProperty("SendTime", message.sendTime);
        result.addProperty("FromUserName", users.get(message.fromUserId).name);
        result.addProperty("ToUserName", users.get(message.toUserId).name);
        return result;
    }

    // Helpers

    User newUser(String username, String password) {
        User user = new User();
        user.id = users.size() + 1;
        user.username = username;
        user.password = password;
        users.put(user.id, user);
        return user;
    }

    JsonObject userJson(User user) {
        JsonObject result = new JsonObject();
        result.addProperty("ID", user.id);
        result.addProperty("Name", user.name);
        result.addProperty("Surname", user.surname);
        result.addProperty("Username", user.username);
        result.addProperty("EMail", user.email);
        result.addProperty("Gender", user.gender);
        result.addProperty("BirthDate", user.birthDate);
        result.addProperty("ProfilePicture", user.profilePicture);
        result.addProperty("FacebookUserID", user.facebookUserId);
        result.addProperty("Latitude", user.latitude);
        result.addProperty("Longitude", user.longitude);
        result.addProperty("IGuessedCount", guessList(user.id, true).size());
        result.addProperty("GuessedMeCount", guessList(user.id, false).size());
        result.addProperty("RowVersion", user.rowVersion);
        return result;
    }

    static int age(User user) {
        if (user.birthDate == null || user.birthDate.length() < 10) {
            return 0;
        }
        return Period.between(LocalDate.parse(user.birthDate.substring(0, 10)), LocalDate.now()).getYears();
    }

    static int selectedAnswerId(JsonObject answer) {
        if (answer.has("Answer1Selected") && answer.get("Answer1Selected").getAsBoolean()) {
            return answer.get("Answer1ID").getAsInt();
        }
        if (answer.has("Answer2Selected") && answer.get("Answer2Selected").getAsBoolean()) {
            return answer.get("Answer2ID").getAsInt();
        }
        return 0;
    }

    static JsonObject processResult(boolean succeed, String message, int rowVersion) {
        JsonObject result = new JsonObject();
        result.addProperty("IsSucceed", succeed);
        result.addProperty("Message", message);
        result.addProperty("RowVersion", rowVersion);
        return result;
    }

    static JsonObject loginResult(int userId, String errorMessage) {
        JsonObject result = new JsonObject();
        result.addProperty("IsSucceed", userId != 0);
        result.addProperty("UserId", userId);
        result.addProperty("ErrorMessage", errorMessage);
        return result;
    }

    static JsonObject numeric(int value) {
        JsonObject result = new JsonObject();
        result.addProperty("Value", value);
        return result;
    }

    static String string(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : null;
    }

    static List<Integer> intList(JsonArray array) {
        List<Integer> result = new ArrayList<>();
        if (array != null) {
            for (JsonElement element : array) {
                result.add(element.getAsInt());
            }
        }
        return result;
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> result = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                result.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
