#!/usr/bin/perl
# Writes src/main/assets/GeoLite2-Country.mmdb: a small test database in the GeoLite2-Country layout,
# with a few documentation networks (Debian's libmaxmind-db-writer-perl).
use strict;
use warnings;
use MaxMind::DB::Writer::Tree;

my $tree = MaxMind::DB::Writer::Tree->new(
    ip_version            => 6,
    remove_reserved_networks => 0,
    record_size           => 24,
    database_type         => 'GeoLite2-Country',
    languages             => ['en'],
    description           => { en => 'Small test country database' },
    map_key_type_callback => sub { $_[0] eq 'iso_code' ? 'utf8_string' : 'map' },
);
my %networks = (
    '192.0.2.0/24'    => 'CN',
    '198.51.100.0/24' => 'US',
    '203.0.113.0/24'  => 'DE',
);
while (my ($network, $code) = each %networks) {
    $tree->insert_network($network, { country => { iso_code => $code } });
}
open my $fh, '>:raw', $ARGV[0] // 'src/main/assets/GeoLite2-Country.mmdb' or die $!;
$tree->write_tree($fh);
close $fh;
