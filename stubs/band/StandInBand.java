/*
 * Answers each frame written to a band object through receive. Byte 1 selects the command and byte
 * 2 the sub-command, and the replies are built from the band's fields, each a 20-byte frame padded
 * with zeros with multi-byte numbers most significant byte first. Record requests remove the
 * oldest record as they answer, so each record goes out once and the count sent with it falls by
 * one each time; a reset command empties all records and totals. A command it does not match gets
 * an empty list. Bands that are switched on sit in one static list shared by every caller until
 * turnOffAll clears it.
 */
package band;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the fitness band (a device): what the stand-in FastBle scans, connects, writes to
 * and hears from. It answers the frames of HandCommadPackage from its own state, which a run or a
 * test sets: name, MAC, battery, today's steps, the step and sleep records it holds, its version.
 * With each battery reply it also reports today's steps and announces the records it holds.
 */
public class StandInBand {
    /** A step record: a span of minutes from its start. */
    public static class StepRecord {
        final Date start;
        final int minutes;
        final long steps, distance, calories;

        public StepRecord(Date start, int minutes, long steps, long distance, long calories) {
            this.start = start;
            this.minutes = minutes;
            this.steps = steps;
            this.distance = distance;
            this.calories = calories;
        }
    }

    /** A sleep record: 1 light, 2 deep, 3 awake. */
    public static class SleepRecord {
        final Date begin, end;
        final int type;

        public SleepRecord(Date begin, Date end, int type) {
            this.begin = begin;
            this.end = end;
            this.type = type;
        }
    }

    private static final List<StandInBand> inRange = new CopyOnWriteArrayList<StandInBand>();

    public final String name;
    public final String mac;
    public int battery = 80;
    public boolean charging;
    public long steps, distance, calories;
    public String version = "1.0.1";
    public final List<StepRecord> stepRecords = new CopyOnWriteArrayList<StepRecord>();
    public final List<SleepRecord> sleepRecords = new CopyOnWriteArrayList<SleepRecord>();
    /** What the app told the band. */
    public Date time;
    public long targetSteps;
    public String alarms;
    public int vibrations, finds, callAlerts;

    public StandInBand(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    /** The band is switched on next to the phone, or taken away. */
    public static void turnOn(StandInBand band) {
        inRange.add(band);
    }

    public static void turnOffAll() {
        inRange.clear();
    }

    public static List<StandInBand> inRange() {
        return inRange;
    }

    /** The replies to a written frame, in order, each 20 bytes. */
    public synchronized List<byte[]> receive(byte[] frame) {
        List<byte[]> replies = new ArrayList<byte[]>();
        int command = frame[1] & 0xff, sub = frame.length > 2 ? frame[2] & 0xff : 0;
        if (command == 0x00) {
            time = parse("yyMMddHHmmss", bcd(frame, 2, 6));
            replies.add(frame(0x00));
        } else if (command == 0x02) {
            vibrations++;
            replies.add(frame(0x02));
        } else if (command == 0x0f && sub == 0x05) {
            String[] v = version.split("\\.");
            replies.add(frame(0x0f, 0x05, 0, 0, 0, 0, 0, dec(v[0]), dec(v[1]), dec(v[2])));
        } else if (command == 0x03 && sub == 0x07) {
            replies.add(stepsFrame());
        } else if (command == 0x0f && sub == 0x06) {
            replies.add(frame(0x0f, 0x06, 0, 0, 0, 0, 0, 0, battery, charging ? 1 : 0));
            replies.add(stepsFrame());
            if (!stepRecords.isEmpty()) {
                replies.add(frame(0x1a, 0x01));
            }
            if (!sleepRecords.isEmpty()) {
                replies.add(frame(0x0c, 0x00, 0x00));
            }
        } else if (command == 0x0f && sub == 0x0b) {
            steps = distance = calories = 0;
            stepRecords.clear();
            sleepRecords.clear();
            replies.add(frame(0x0f, 0x0b));
        } else if (command == 0x1a && sub == 0x02) {
            replies.add(frame(join(new int[]{0x1a, 0x02}, be((long) stepRecords.size() << 12, 3))));
        } else if (command == 0x1a && sub == 0x04) {
            if (stepRecords.isEmpty()) {
                replies.add(frame(0x1a, 0x04, 0, 0, 0));
            } else {
                StepRecord r = stepRecords.remove(0);
                replies.add(frame(join(new int[]{0x1a, 0x04}, be((long) (stepRecords.size() + 1) << 12 | 1, 3),
                        be(r.steps, 3), be(r.calories, 3), be(r.distance, 3), be(seconds(r.start), 4), new int[]{r.minutes})));
            }
        } else if (command == 0x23 && sub == 0x01) {
            replies.add(sleepSum());
        } else if (command == 0x0c && sub == 0x02) {
            replies.add(frame(0x0c, 0x02, sleepRecords.size()));
        } else if (command == 0x0c && sub == 0x01) {
            if (sleepRecords.isEmpty()) {
                replies.add(frame(0x0c, 0x01, 0));
            } else {
                SleepRecord r = sleepRecords.remove(0);
                replies.add(frame(join(new int[]{0x0c, 0x01, sleepRecords.size() + 1, 1}, digits(r.begin), digits(r.end),
                        be(minutes(r), 2), new int[]{r.type})));
            }
        } else if (command == 0x10) {
            finds++;
            replies.add(frame(0x10));
        } else if (command == 0x01) {
            alarms = hex(frame);
            replies.add(frame(0x01, 0x00));
        } else if (command == 0x08) {
            callAlerts++;
            replies.add(frame(0x08, 0x00));
        } else if (command == 0x07) {
            targetSteps = (frame[3] & 0xff) << 16 | (frame[4] & 0xff) << 8 | (frame[5] & 0xff);
            replies.add(frame(0x07, 0x01));
        } else if (command == 0x06) {
            replies.add(frame(0x06));
        }
        return replies;
    }

    private byte[] stepsFrame() {
        return frame(join(new int[]{0x03, 0x07}, be(steps, 3), be(distance, 3), be(calories, 3)));
    }

    private byte[] sleepSum() {
        if (sleepRecords.isEmpty()) {
            return frame(0x23, 0x01);
        }
        long deep = 0, light = 0, awake = 0;
        for (SleepRecord r : sleepRecords) {
            if (r.type == 2) {
                deep += minutes(r);
            } else if (r.type == 1) {
                light += minutes(r);
            } else {
                awake += minutes(r);
            }
        }
        return frame(join(new int[]{0x23, 0x01}, be(seconds(sleepRecords.get(0).begin), 4),
                be(seconds(sleepRecords.get(sleepRecords.size() - 1).end), 4), be(deep + light, 2), be(deep, 2),
                be(light, 2), be(awake, 2)));
    }

    private static long minutes(SleepRecord r) {
        return (r.end.getTime() - r.begin.getTime()) / 60000;
    }

    /** The band counts its clock's wall time in seconds as if it were UTC. */
    private static long seconds(Date date) {
        return (date.getTime() + TimeZone.getDefault().getOffset(date.getTime())) / 1000;
    }

    /** yy MM dd HH mm, each two decimal digits read as a hex byte. */
    private static int[] digits(Date date) {
        String s = new SimpleDateFormat("yyMMddHHmm", Locale.US).format(date);
        int[] d = new int[5];
        for (int i = 0; i < 5; i++) {
            d[i] = Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return d;
    }

    private static int dec(String twoDigits) {
        return Integer.parseInt(String.format("%02d", Integer.parseInt(twoDigits)), 16);
    }

    private static String bcd(byte[] frame, int from, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            sb.append(String.format("%02x", frame[i] & 0xff));
        }
        return sb.toString();
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static String hex(byte[] frame) {
        return bcd(frame, 0, frame.length);
    }

    private static int[] be(long value, int bytes) {
        int[] b = new int[bytes];
        for (int i = bytes - 1; i >= 0; i--, value >>= 8) {
            b[i] = (int) (value & 0xff);
        }
        return b;
    }

    private static int[] join(int[]... parts) {
        List<Integer> all = new ArrayList<Integer>();
        for (int[] part : parts) {
            for (int v : part) {
                all.add(v);
            }
        }
        int[] out = new int[all.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = all.get(i);
        }
        return out;
    }

    private static byte[] frame(int... values) {
        byte[] f = new byte[20];
        for (int i = 0; i < values.length; i++) {
            f[i] = (byte) values[i];
        }
        return f;
    }
}
