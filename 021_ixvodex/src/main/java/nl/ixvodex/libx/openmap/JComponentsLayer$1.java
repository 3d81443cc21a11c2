package nl.ixvodex.libx.openmap;

/* package */ class JComponentsLayer$1
{
}
