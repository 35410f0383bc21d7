/*
 * Loads public suffix rule data from a gzipped resource and searches it. load reads two
 * length-prefixed byte blocks, rules and exceptions, publishes them under the instance's monitor,
 * and then counts down loaded so that waiting threads can continue. findMatch binary-searches one
 * sorted buffer of newline-terminated rules for the domain made by joining labels from
 * labelsOffset onward with dots, without building that string. It returns the matching rule text,
 * or null if there is none.
 */
package publicsuffix;

import internal.Util;

import java.io.EOFException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import stream.GzipSource;
import stream.Okio;
import stream.RealBufferedSource;

public final class PublicSuffixList
{
    public static final byte[] WILDCARD_BYTES = {'*'};
    public static final String[] EMPTY_ARRAY = new String[0];
    public static final String[] WILDCARD_LABELS = {"*"};

    public static final PublicSuffixList INSTANCE = new PublicSuffixList();

    // Newline-separated rules, sorted so that they can be binary searched.
    public byte[] ruleBytes;
    public byte[] exceptionBytes;
    public final AtomicBoolean loadStarted = new AtomicBoolean(false);
    public final CountDownLatch loaded = new CountDownLatch(1);

    /**
     * Every rule line, including the last, must end with a newline, because the line scan below
     * only stops at a newline byte.
     */
    public static String findMatch(byte[] rules, byte[][] labels, int labelsOffset)
    {
        int low = 0;
        int high = rules.length;
        while (low < high)
        {
            // The midpoint can land inside a line, so the search steps back to the byte after the
            // previous newline, or to index 0.
            int mid = (low + high) / 2;
            while (mid > -1 && rules[mid] != '\n')
                mid--;

            // Found a '\n' or the beginning of the list.
            mid++;

            // Now we're at the beginning of a line.
            int endOffset = 1;
            while (rules[mid + endOffset] != '\n')
            {
                endOffset++;
            }
            int end = mid + endOffset;

            // Found a line. Check whether it's a match.
            int publicSuffixLength = end - mid;

            int compareResult;
            int labelIndex = labelsOffset;
            boolean expectDot = false;
            int labelOffset = 0;
            int ruleOffset = 0;

            // The joined labels are compared byte by byte, with a dot inserted between labels.
            // Bytes are masked to 0 to 255 so the comparison treats them as unsigned.
            while (true)
            {
                int b;
                if (expectDot)
                {
                    b = '.';
                    expectDot = false;
                } else
                {
                    b = labels[labelIndex][labelOffset] & 0xff;
                }
                compareResult = b - (rules[mid + ruleOffset] & 0xff);
                if (compareResult != 0)
                    break;

                ruleOffset++;
                labelOffset++;
                if (ruleOffset == publicSuffixLength)
                    break;

                if (labels[labelIndex].length == labelOffset)
                {
                    if (labelIndex == labels.length - 1)
                        break;

                    // Continue with the next label, separated by a dot.
                    labelIndex++;
                    expectDot = true;
                    // Setting -1 makes the increment after the dot step land on index 0. For
                    // labels [co, uk], the bytes compared are c, o, '.', u, k.
                    labelOffset = -1;
                }
            }

            // A negative result means the domain sorts before this rule, so the search continues
            // in the lower half; a positive one means it continues in the upper half.
            if (compareResult < 0)
            {
                high = mid - 1;
            } else if (compareResult > 0)
            {
                low = end + 1;
            } else
            {
                // The compared bytes are equal; compare the remaining lengths.
                int publicSuffixBytesLeft = publicSuffixLength - ruleOffset;
                int labelBytesLeft = labels[labelIndex].length - labelOffset;
                for (int i = labelIndex + 1; i < labels.length; i++)
                    labelBytesLeft += labels[i].length;
                if (labelBytesLeft < publicSuffixBytesLeft)
                {
                    high = mid - 1;
                } else if (labelBytesLeft > publicSuffixBytesLeft)
                {
                    low = end + 1;
                } else
                {
                    // We found a match.
                    return new String(rules, mid, publicSuffixLength, Util.UTF_8);
                }
            }
        }
        return null;
    }

    public final void load() throws EOFException
    {
        InputStream resource = PublicSuffixList.class.getResourceAsStream("publicsuffixes.gz");
        // With no resource, the method returns without storing the rules or counting down loaded.
        if (resource == null)
        {
            return;
        }

        // Read the compressed list.
        GzipSource gzipSource = new GzipSource(Okio.source(resource));
        RealBufferedSource bufferedSource = new RealBufferedSource(gzipSource);
        byte[] rules;
        byte[] exceptions;
        try
        {
            // Each block starts with an int giving its byte count. readFully fills the exact size
            // or throws, so a shortened resource ends in EOFException.
            int totalBytes = bufferedSource.readInt();
            rules = new byte[totalBytes];
            bufferedSource.readFully(rules);

            totalBytes = bufferedSource.readInt();
            exceptions = new byte[totalBytes];
            bufferedSource.readFully(exceptions);
        } finally
        {
            // Runs whether or not the reads succeed, so the stream is closed on failure too.
            Util.closeQuietly(bufferedSource);
        }

        // Store the rules, and notify anyone who is waiting.
        synchronized (this)
        {
            this.ruleBytes = rules;
            this.exceptionBytes = exceptions;
        }
        // Counted down only after the arrays are published, so a thread released from loaded.await
        // finds them already set.
        loaded.countDown();
    }

}
